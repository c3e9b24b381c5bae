// Element-hiding CSS for ad blocking. Java fills the one placeholder below with the CSS rules
// (String.format: every other percent sign in this file must be written twice).
// Returns "ok" once the style is in the page, null while the document is not there yet.
(function () {
    var root = document.head || document.documentElement;
    if (!root) {
        return null;
    }
    var style = document.getElementById('ad-hide-style');
    if (!style) {
        style = document.createElement('style');
        style.id = 'ad-hide-style';
        root.appendChild(style);
    }
    style.textContent = String.raw`%s`;
    return 'ok';
})();
