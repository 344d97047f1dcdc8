// The theme reading pages (WebViewLoadHelper.loadLookThemeDoc: NoteViewFragment; MarkViewController; the diary
// defaults preview) load this with the theme's theme.js, whose cj_editor shows the diary with its own title. The
// shared script beside this one takes the taps on recordings and pictures.
document.write('<script src="' + document.currentScript.src.replace(/[^\/]*$/, 'share_common_v1.js') + '"><\/script>');

var zss_editor = {
    // DiaryViewer calls this on every page it finishes: the page starts height px below the top bar.
    init_title: function (title, state, height) {
        yjpadtop(height);
    },
    setFontFaMily: function (font) {
        document.body.style.fontFamily = font;
    },
    stopvideo: function () {
        yjstopvideo();
    }
};
