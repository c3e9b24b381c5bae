// View source: returns the page's HTML (ValueResultCallback shows it in the overlay).
(function () {
    return document.documentElement ? document.documentElement.outerHTML : '';
})();
