// The note reading page with a watermark (WebViewLoadHelper.loadLookNoteTemplateDoc from PreviewPictureActivity) loads this.
// The page's footer calls jietubegin() before it shows the template's yinji_defoult_logo, as the page is drawn into a
// picture; the plain templates need nothing set up first.
function jietubegin() {
}
