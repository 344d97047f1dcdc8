// The note reading page (WebViewLoadHelper.loadLookNoteTemplateDoc: NoteViewFragment, FeedBackViewFragment, PreviewPictureActivity) loads this.
// The template's zss_editor_content shows the note; word counts go back through GetHtmlPageData. share_common_v1.js,
// which the page loads after this, takes the taps on recordings and pictures; any other tap shows or hides the bars.
document.addEventListener('click', function () {
    if (window.ClickScreen) {
        window.ClickScreen.clickScreen();
    }
});

var zss_editor = {
    // DiaryViewer calls this on every page it finishes: the title goes above the note, height px below the top bar.
    init_title: function (title, state, height) {
        var content = document.getElementById('zss_editor_content');
        var head = document.getElementById('zss_editor_title');
        yjpadtop(height);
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
    stopvideo: function () {
        yjstopvideo();
    }
};
