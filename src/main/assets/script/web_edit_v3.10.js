// The note editor page (WebViewLoadHelper.loadNoteTemplateWrite: WebEditorActivity, FeedBackAddFragment) loads this.
// The template's zss_editor_content is the editable body; HtmlManager calls zss_editor, and the page answers through
// getHtml, getHtmlChangeTemplate, GetHtmlPageData and getConfig, the objects the Java side adds to it.
document.getElementById('zss_editor_content').contentEditable = 'true';

var zss_editor = (function () {
    var content = document.getElementById('zss_editor_content');
    var saved = null; // where the caret was when prepareInsert was called

    function title() { return document.getElementById('zss_editor_title'); }

    function titleText() { return title() ? title().value : ''; }

    // Puts the caret in the body: where it is if it is there, else where prepareInsert saw it, else at the end.
    function place() {
        var sel = window.getSelection();
        var inside = sel.rangeCount > 0 && content.contains(sel.getRangeAt(0).startContainer);
        content.focus();
        if (inside) {
            return;
        }
        var range = saved && content.contains(saved.startContainer) ? saved : document.createRange();
        if (range !== saved) {
            range.selectNodeContents(content);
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

    // The paragraph (a child element of the body) that holds the caret; loose text is made a div first.
    function paragraph() {
        place();
        var node = window.getSelection().getRangeAt(0).startContainer;
        while (node && node.parentNode !== content) {
            node = node.parentNode;
        }
        if (!node || node.nodeType !== 1 || window.getComputedStyle(node).display === 'inline') {
            document.execCommand('formatBlock', false, 'div');
            node = window.getSelection().getRangeAt(0).startContainer;
            while (node && node.parentNode !== content) {
                node = node.parentNode;
            }
        }
        return node && node.nodeType === 1 ? node : null;
    }

    return {
        // (placeholder, title, state, height): a note being written ("1") gets a title field, height px below the top bar.
        init_title: function (placeholder, text, state, height) {
            if (!isNaN(parseInt(height, 10))) {
                document.body.style.paddingTop = parseInt(height, 10) + 'px';
            }
            if (state !== '1') {
                return;
            }
            var field = title();
            if (!field) {
                field = document.createElement('input');
                field.id = 'zss_editor_title';
                field.style.cssText = 'display:block;width:100%;border:0;outline:0;background:transparent;font-size:1.3em;';
                content.parentNode.insertBefore(field, content);
            }
            field.placeholder = placeholder;
            field.value = text;
        },
        setHTML: function (html) { content.innerHTML = html; },
        focusEditor: function () { place(); },
        scrollToEnd: function () { window.scrollTo(0, document.body.scrollHeight); },
        prepareInsert: function () {
            var sel = window.getSelection();
            if (sel.rangeCount > 0 && content.contains(sel.getRangeAt(0).startContainer)) {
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
        setFontFaMily: function (font) { content.style.fontFamily = font; },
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
        insertImage: function (src, alt) { exec('insertHTML', img({src: src, alt: alt, style: 'max-width:100%'})); },
        insertEmojiImage: function (src, alt) {
            exec('insertHTML', img({src: src, alt: alt, style: 'width:1.5em;vertical-align:middle'}));
        },
        // A recording: the play icon carries the audio file in audiosrc; text is what speech recognition heard.
        insertVideoImage: function (audio, unused, text) {
            if (audio) { exec('insertHTML', img({src: img_play_audio, audiosrc: audio})); }
            if (text) { exec('insertText', text); }
        },
        // A recording finished playing; the plain page shows no playing state, so nothing changes.
        stopvideo: function () {},
        // A cropped picture replaces the one it was cut from.
        img_tool_reload: function (from, to) {
            var imgs = content.getElementsByTagName('img');
            for (var i = 0; i < imgs.length; i++) {
                if (imgs[i].getAttribute('src') === from) { imgs[i].setAttribute('src', to); }
            }
        },
        // The toolbar buttons to show: none while the title is being typed.
        getEditorConfig: function () {
            window.getConfig.getConfig(title() && document.activeElement === title() ? '' : 'voice,font,pic,template,emoj');
        },
        countAll: function () { yjcountall(content); },
        getHTML: function () { window.getHtml.showSource(content.innerHTML); },
        getHTMLAndroid: function () { window.getHtmlChangeTemplate.getHtmlChangeTemplate(content.innerHTML, titleText()); },
        // Saving ('asyn' from the autosave timer); the feedback page's getHtml has no showSourceAllData.
        getAndroidAllData: function (flag) {
            if (window.getHtml && window.getHtml.showSourceAllData) {
                window.getHtml.showSourceAllData(content.innerHTML, titleText(), flag || '');
            }
        }
    };
})();
