/*
 * Wraps each English word of the page in a span. Tapping one marks it and asks the app to look
 * it up: readBrowserApi.showTranslate(word, x, y), x and y its place in the page from 0 to 1.
 */
(function ($) {
    if (!$ || $('body').data('cw')) {
        return;
    }
    $('body').data('cw', true);
    $('body, body *').not('script, style').contents().filter(function () {
        return this.nodeType === 3;
    }).each(function () {
        var text = this.nodeValue.replace(/&/g, '&amp;').replace(/</g, '&lt;');
        $(this).replaceWith(text.replace(/[A-Za-z][A-Za-z'\-]*/g, '<span class="cw">$&</span>'));
    });
    $('body').delegate('.cw', 'click', function () {
        var word = $(this), at = word.offset();
        $('.cw-on').removeClass('cw-on');
        word.addClass('cw-on');
        readBrowserApi.showTranslate(word.text(), String(at.left / $(document).width()),
            String((at.top + word.height()) / $(document).height()));
    });
})(window.jQuery);
