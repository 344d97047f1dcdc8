// The note reading page (WebViewLoadHelper.loadLookNoteTemplateDoc: NoteViewFragment, FeedBackViewFragment, PreviewPictureActivity) loads this.
// The template's zss_editor_content shows the note; word counts go back through GetHtmlPageData.
var zss_editor = {
    // DiaryViewer calls this on every page it finishes: the title goes above the note, height px below the top bar.
    init_title: function (title, state, height) {
        var content = document.getElementById('zss_editor_content');
        var head = document.getElementById('zss_editor_title');
        if (!isNaN(parseInt(height, 10))) {
            document.body.style.paddingTop = parseInt(height, 10) + 'px';
        }
        if (!head && title) {
            head = document.createElement('div');
            head.id = 'zss_editor_title';
            head.style.cssText = 'font-size:1.3em;font-weight:bold;';
            content.parentNode.insertBefore(head, content);
        }
        if (head) {
            head.textContent = title;
        }
    },
    setHTML: function (html) {
        document.getElementById('zss_editor_content').innerHTML = html;
    },
    setFontFaMily: function (font) {
        document.getElementById('zss_editor_content').style.fontFamily = font;
    },
    countAll: function () {
        yjcountall(document.getElementById('zss_editor_content'));
    },
    // A recording finished playing; the plain page shows no playing state, so nothing changes.
    stopvideo: function () {
    }
};
