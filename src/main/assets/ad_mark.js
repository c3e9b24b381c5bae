// Ad marking. Injected once per page by WebFragment.enterMarkingMode; it starts marking at once.
// A tap on the page picks the element under it and reports its CSS selector through the
// AdMarker bridge (AdMarker.onElementClicked(json)). Called from Java:
//   enterMark()  start marking again      exitMark()   stop marking, remove the highlight
//   expandMark() pick the parent element   saveMark()   returns {"selector": ...} of the pick
//   mark(el)     pick the given element (long-press "mark ad")
(function () {
    var marking = false;
    var current = null;
    var oldOutline = '';

    function cssEscape(s) {
        return window.CSS && CSS.escape ? CSS.escape(s) : s.replace(/([^a-zA-Z0-9_-])/g, '\\$1');
    }

    function selectorOf(el) {
        var parts = [];
        while (el && el.nodeType === 1 && el !== document.documentElement) {
            if (el.id) {
                parts.unshift('#' + cssEscape(el.id));
                break;
            }
            var part = el.tagName.toLowerCase();
            if (el === document.body) {
                parts.unshift(part);
                break;
            }
            var classes = (typeof el.className === 'string') ? el.className.trim().split(/\s+/) : [];
            for (var i = 0; i < classes.length; i++) {
                if (classes[i]) {
                    part += '.' + cssEscape(classes[i]);
                }
            }
            var parent = el.parentElement;
            if (parent) {
                var same = 0, index = 0;
                for (var c = parent.firstElementChild; c; c = c.nextElementSibling) {
                    if (c.tagName === el.tagName) {
                        same++;
                        if (c === el) {
                            index = same;
                        }
                    }
                }
                if (same > 1) {
                    part += ':nth-of-type(' + index + ')';
                }
            }
            parts.unshift(part);
            el = parent;
        }
        return parts.join(' > ');
    }

    function unhighlight() {
        if (current) {
            current.style.outline = oldOutline;
        }
    }

    function report() {
        if (current && window.AdMarker) {
            AdMarker.onElementClicked(JSON.stringify({selector: selectorOf(current)}));
        }
    }

    window.mark = function (el) {
        if (!el || el.nodeType !== 1) {
            return null;
        }
        unhighlight();
        current = el;
        oldOutline = el.style.outline;
        el.style.outline = '2px solid red';
        report();
        return selectorOf(el);
    };

    window.enterMark = function () {
        marking = true;
    };

    window.exitMark = function () {
        marking = false;
        unhighlight();
        current = null;
    };

    window.expandMark = function () {
        if (current && current.parentElement && current.parentElement !== document.documentElement) {
            window.mark(current.parentElement);
        }
    };

    window.saveMark = function () {
        return current ? {selector: selectorOf(current)} : null;
    };

    document.addEventListener('click', function (e) {
        if (!marking) {
            return;
        }
        e.preventDefault();
        e.stopPropagation();
        window.mark(e.target);
    }, true);

    window.enterMark();
    return 'ok';
})();
