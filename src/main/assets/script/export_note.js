// An exported note page (ExportDataService) calls zss_editor.setHTML with the note and setFontFaMily with its font;
// the note's template holds the element that shows it.
var zss_editor = {
    setHTML: function (html) {
        document.getElementById('zss_editor_content').innerHTML = html;
    },
    setFontFaMily: function (font) {
        document.getElementById('zss_editor_content').style.fontFamily = font;
    }
};
