// The defaults previews (DefaultSettingActivity's note and diary pages) load this last: HtmlManager.setLook* show the
// chosen colour, size (1 to 7, as the editor's) and font on the preview's sample text, else on the whole page.
var zss_editor = window.zss_editor || {};

(function () {
    var sizes = [10, 13, 16, 18, 24, 32, 48];

    function sample() {
        return document.getElementById('show_demo') || document.body;
    }

    zss_editor.setTextColor = function (color) {
        sample().style.color = color;
    };
    zss_editor.insertFontSize = function (size) {
        sample().style.fontSize = sizes[size - 1] + 'px';
    };
    zss_editor.setFontFaMily = function (font) {
        sample().style.fontFamily = font;
    };
})();
