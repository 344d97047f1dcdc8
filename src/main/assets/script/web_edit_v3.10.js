// The note editor page (WebViewLoadHelper.loadNoteTemplateWrite: WebEditorActivity, FeedBackAddFragment) loads this,
// and the theme editor pages through new_editer_5_2_5.js. The note template's zss_editor_content is the editable body;
// on a theme page it is the editable part that last had the focus (else the page's last one). HtmlManager calls
// zss_editor, and the page answers through getHtml, getHtmlChangeTemplate, GetHtmlPageData and getConfig, the objects
// the Java side adds to it.
var zss_editor = (function () {
    var content = document.getElementById('zss_editor_content');
    var saved = null; // where the caret was when prepareInsert was called
    var tools = null; // the picture tools (img_btn_cut, img_btn_delete), over the picture they work on
    if (content) {
        content.contentEditable = 'true';
    }
    document.addEventListener('focusin', function (e) {
        if (e.target.isContentEditable) {
            content = e.target;
        }
    });

    function box() {
        if (!content) {
            var all = document.querySelectorAll('[contenteditable=true]');
            content = all[all.length - 1] || document.body;
        }
        return content;
    }

    function title() { return document.getElementById('zss_editor_title'); }

    function titleText() { return title() ? title().value : ''; }

    // Puts the caret in the body: where it is if it is there, else where prepareInsert saw it, else at the end.
    function place() {
        var sel = window.getSelection();
        var inside = sel.rangeCount > 0 && box().contains(sel.getRangeAt(0).startContainer);
        box().focus();
        if (inside) {
            return;
        }
        var range = saved && box().contains(saved.startContainer) ? saved : document.createRange();
        if (range !== saved) {
            range.selectNodeContents(box());
            range.collapse(false);
        }
        sel.removeAllRanges();
        sel.addRange(range);
    }

    function exec(command, value) {
        place();
        document.execCommand(command, false, value);
    }

    function img(attrs) {
        var node = document.createElement('img');
        for (var name in attrs) {
            node.setAttribute(name, attrs[name]);
        }
        return node.outerHTML;
    }

    function picture(src, alt) { exec('insertHTML', img({src: src, alt: alt, style: 'max-width:100%'})); }

    // A tap on a picture in the text shows its tools over it: cut hands it to changePic (the crop comes back through
    // img_tool_reload), delete removes it. Any other tap hides them; pages without changePic show none.
    document.addEventListener('click', function (e) {
        var target = e.target;
        var pic = tools ? tools.pic : null;
        if (tools) {
            tools.parentNode.removeChild(tools);
            tools = null;
        }
        if (pic && target.className === 'yj_tool_cut') {
            window.changePic.changePic(pic.getAttribute('src'));
        } else if (pic && target.className === 'yj_tool_delete') {
            pic.parentNode.removeChild(pic);
        } else if (window.changePic && target.tagName === 'IMG' && target.isContentEditable && !target.getAttribute('audiosrc')) {
            var rect = target.getBoundingClientRect();
            var size = 'width:36px;height:36px;margin:4px;';
            tools = document.createElement('div');
            tools.pic = target;
            tools.style.cssText = 'position:absolute;z-index:99;top:' + (rect.top + window.pageYOffset) + 'px;left:'
                + (rect.left + window.pageXOffset) + 'px;';
            tools.innerHTML = img({src: img_btn_cut, 'class': 'yj_tool_cut', style: size})
                + img({src: img_btn_delete, 'class': 'yj_tool_delete', style: size});
            document.body.appendChild(tools);
        }
    });

    // The paragraph (a child element of the body) that holds the caret; loose text is made a div first.
    function paragraph() {
        place();
        var node = window.getSelection().getRangeAt(0).startContainer;
        while (node && node.parentNode !== box()) {
            node = node.parentNode;
        }
        if (!node || node.nodeType !== 1 || window.getComputedStyle(node).display === 'inline') {
            document.execCommand('formatBlock', false, 'div');
            node = window.getSelection().getRangeAt(0).startContainer;
            while (node && node.parentNode !== box()) {
                node = node.parentNode;
            }
        }
        return node && node.nodeType === 1 ? node : null;
    }

    return {
        // (placeholder, title, state, height): a note being written ("1") gets a title field, height px below the top bar.
        init_title: function (placeholder, text, state, height) {
            yjpadtop(height);
            if (state !== '1') {
                return;
            }
            var field = title();
            if (!field) {
                field = document.createElement('input');
                field.id = 'zss_editor_title';
                field.style.cssText = 'display:block;width:100%;border:0;outline:0;background:transparent;font-size:1.3em;';
                box().parentNode.insertBefore(field, box());
            }
            field.placeholder = placeholder;
            field.value = text;
        },
        setHTML: function (html) { box().innerHTML = html; },
        focusEditor: function () { place(); },
        scrollToEnd: function () { window.scrollTo(0, document.body.scrollHeight); },
        prepareInsert: function () {
            var sel = window.getSelection();
            if (sel.rangeCount > 0 && box().contains(sel.getRangeAt(0).startContainer)) {
                saved = sel.getRangeAt(0).cloneRange();
            }
        },
        undo: function () { exec('undo'); },
        redo: function () { exec('redo'); },
        setBold: function () { exec('bold'); },
        setItalic: function () { exec('italic'); },
        setUnderline: function () { exec('underline'); },
        setStrikeThrough: function () { exec('strikeThrough'); },
        setJustifyLeft: function () { exec('justifyLeft'); },
        setJustifyCenter: function () { exec('justifyCenter'); },
        setJustifyRight: function () { exec('justifyRight'); },
        setTextColor: function (color) { exec('foreColor', color); },
        insertFontSize: function (size) { exec('fontSize', size); }, // 1 to 7
        setFontFaMily: function (font) { box().style.fontFamily = font; },
        setLetterSpacing: function (spacing) {
            var p = paragraph();
            if (p) { p.style.letterSpacing = spacing; }
        },
        setLineHeight: function (height) {
            var p = paragraph();
            if (p) { p.style.lineHeight = height; }
        },
        setParagraphClass: function (name) {
            var p = paragraph();
            if (p) { p.classList.toggle(name); }
        },
        insertText: function (text) {
            if (title() && document.activeElement === title()) {
                document.execCommand('insertText', false, text);
            } else {
                exec('insertText', text);
            }
        },
        insertImage: picture,
        insertEmojiImage: function (src, alt) {
            exec('insertHTML', img({src: src, alt: alt, style: 'width:1.5em;vertical-align:middle'}));
        },
        // A recording: the play icon carries the audio file in audiosrc; text is what speech recognition heard.
        insertVideoImage: function (audio, unused, text) {
            if (audio) { exec('insertHTML', img({src: img_play_audio, audiosrc: audio})); }
            if (text) { exec('insertText', text); }
        },
        stopvideo: function () { yjstopvideo(); },
        // A cropped picture replaces the one it was cut from. With no second path the pictures (comma-separated) are
        // new and go in at the caret (a theme's cj_editor.img_tool_reload: HtmlManager.addPic, addMorePic).
        img_tool_reload: function (from, to) {
            if (!to) {
                from.split(',').forEach(function (src) { picture(src, ''); });
                return;
            }
            var imgs = document.getElementsByTagName('img');
            for (var i = 0; i < imgs.length; i++) {
                if (imgs[i].getAttribute('src') === from) { imgs[i].setAttribute('src', to); }
            }
        },
        // The toolbar buttons to show: none while the title is being typed.
        getEditorConfig: function () {
            window.getConfig.getConfig(title() && document.activeElement === title() ? '' : 'voice,font,pic,template,emoj');
        },
        countAll: function () { yjcountall(box()); },
        getHTML: function () { window.getHtml.showSource(box().innerHTML); },
        getHTMLAndroid: function () { window.getHtmlChangeTemplate.getHtmlChangeTemplate(box().innerHTML, titleText()); },
        // Saving ('asyn' from the autosave timer); the feedback page's getHtml has no showSourceAllData.
        getAndroidAllData: function (flag) {
            if (window.getHtml && window.getHtml.showSourceAllData) {
                window.getHtml.showSourceAllData(box().innerHTML, titleText(), flag || '');
            }
        }
    };
})();
