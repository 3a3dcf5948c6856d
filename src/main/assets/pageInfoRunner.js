// Reads what the page says about the product it shows, from schema.org JSON-LD first and then
// from Open Graph / product meta tags. quabezaPageInfo() returns
// {pageType, productInfo: {name, price, currency, barcode, category, description, brand}, url};
// productInfo.name stays null on pages that show no product.
function quabezaPageInfo() {
    function meta(name) {
        var el = document.querySelector('meta[property="' + name + '"], meta[name="' + name + '"]');
        return el ? el.getAttribute('content') : null;
    }
    function findProduct(node) {
        if (!node || typeof node !== 'object') return null;
        if (Array.isArray(node)) {
            for (var i = 0; i < node.length; i++) {
                var found = findProduct(node[i]);
                if (found) return found;
            }
            return null;
        }
        var type = node['@type'];
        if (type === 'Product' || (Array.isArray(type) && type.indexOf('Product') >= 0)) return node;
        return findProduct(node['@graph']);
    }
    var product = null;
    var scripts = document.querySelectorAll('script[type="application/ld+json"]');
    for (var i = 0; i < scripts.length && !product; i++) {
        try { product = findProduct(JSON.parse(scripts[i].textContent)); } catch (e) {}
    }
    var info = {name: null, price: null, currency: null, barcode: null, category: null, description: null, brand: null};
    if (product) {
        var offer = Array.isArray(product.offers) ? product.offers[0] : product.offers;
        info.name = product.name || null;
        info.description = product.description || null;
        info.category = product.category || null;
        info.brand = product.brand ? (product.brand.name || product.brand) : null;
        info.barcode = product.gtin13 || product.gtin12 || product.gtin || product.ean || null;
        if (offer) {
            info.price = offer.price != null ? String(offer.price) : null;
            info.currency = offer.priceCurrency || null;
        }
    } else if (meta('og:type') === 'product' || meta('product:price:amount')) {
        info.name = meta('og:title');
        info.description = meta('og:description');
        info.price = meta('product:price:amount');
        info.currency = meta('product:price:currency');
        info.brand = meta('product:brand');
        info.category = meta('product:category');
    }
    return {pageType: info.name ? 'product' : 'other', productInfo: info, url: window.location.href};
}
