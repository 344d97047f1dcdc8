// The theme editor pages (WebViewLoadHelper.loadThemeWrite: WebTemplateEditActivity through EditorThemeManager) and
// the collect mark editor page (EditorMarkManager) load this with the theme's theme.js (its cj_editor) and the
// template's editPage.js. The toolbar works on them as on the note editor: this loads the note editor's script
// (zss_editor) and the shared one, which stand beside it.
(function () {
    var dir = document.currentScript.src.replace(/[^\/]*$/, '');
    document.write('<script src="' + dir + 'share_common_v1.js"><\/script><script src="' + dir + 'web_edit_v3.10.js"><\/script>');
})();

// When the page's text takes the focus, the toolbar's panels close.
document.addEventListener('focusin', function (e) {
    if (e.target.isContentEditable && window.HideBottom) {
        window.HideBottom.hideBottom();
    }
});

// New pictures for the page (HtmlManager.addPic, addMorePic) go in at the caret, as the toolbar's do; a crop that was
// cancelled (copyExit) leaves nothing behind, as pages without picture slots wait for none. A theme's own cj_editor
// members come first.
document.addEventListener('DOMContentLoaded', function () {
    if (window.cj_editor) {
        cj_editor.img_tool_reload = cj_editor.img_tool_reload || zss_editor.img_tool_reload;
        cj_editor.img_tool_clear_newpic = cj_editor.img_tool_clear_newpic || function () {};
    }
});
