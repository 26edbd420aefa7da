/* Page set-up for read_catchword.js: how words look, and the mark under a looked-up word. */
(function ($) {
    if (!$ || $('#cw-style').length) {
        return;
    }
    $('head').append('<style id="cw-style">.cw-on{background:url(file:///android_asset/cj_all_picture.png)}</style>');
})(window.jQuery);
