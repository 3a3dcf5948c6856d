/*
 * Stand-in for the SDK's backend, which can't be had here. It serves the endpoints the SDK's API
 * client calls (../shared/notes/backend.md) on 127.0.0.1 from its own data files in stubs/data:
 * client configuration per client id and token, demands paged per campaign and country, coupons and
 * checkout pages per domain and country, product offers compared by barcode or URL with the price
 * analysis computed, alternatives by category or brand, and analytics events received and kept.
 * The SDK reaches it through the system property "quabeza.api.url".
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInBackend(dataDir: File = File("stubs/data"), private val pageSize: Int = 2) : Closeable {

    /** Every request, as "METHOD path?query", in arrival order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Every analytics event posted, as sent. */
    val analyticsEvents = CopyOnWriteArrayList<JsonObject>()

    private val clients = read(dataDir, "clients.json").jsonObject
    private val demands = read(dataDir, "demands.json").jsonObject
    private val domains = read(dataDir, "domains.json").jsonObject
    private val products = read(dataDir, "products.json").jsonArray.map { it.jsonObject }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, buildJsonObject { put("error", e.toString()) })
            }
        }
    }

    /** The base URL to give the SDK, e.g. "http://127.0.0.1:43121". */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StandInBackend = apply { server.start() }

    override fun close() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests += exchange.requestMethod + " " + uri.path + (uri.rawQuery?.let { "?$it" } ?: "")
        val query = parseQuery(uri)
        val path = uri.path.trimEnd('/')
        val post = exchange.requestMethod == "POST"
        when {
            !post && path == "/api/v1/client/configuration" -> configuration(exchange)
            !post && path.startsWith("/api/v2/demand/") -> demandPage(exchange, path.removePrefix("/api/v2/demand/"), query)
            !post && path.startsWith("/api/v1/coupon/config/") -> domainData(exchange, path.removePrefix("/api/v1/coupon/config/"), query)
            post && path == "/api/v2/products/compare" -> compare(exchange, body(exchange))
            post && path == "/api/v2/products/alternatives" -> alternatives(exchange, body(exchange))
            post && analyticsPaths().contains(path) -> analytics(exchange, body(exchange))
            else -> respond(exchange, 404, buildJsonObject { put("error", "no route for ${exchange.requestMethod} $path") })
        }
    }

    private fun configuration(exchange: HttpExchange) {
        val clientId = exchange.requestHeaders.getFirst("client-id")
        val token = exchange.requestHeaders.getFirst("client-token") ?: exchange.requestHeaders.getFirst("auth-token")
        val client = clientId?.let { clients[it]?.jsonObject }
        if (client == null || client.string("token") != token) {
            respond(exchange, 401, buildJsonObject { put("error", "unknown client or token") })
            return
        }
        respond(exchange, 200, buildJsonObject { put("configuration", client.getValue("configuration")) })
    }

    private fun demandPage(exchange: HttpExchange, campaign: String, query: Map<String, String>) {
        val country = query["country_codes"]
        val all = demands[campaign]?.jsonArray?.map { it.jsonObject }.orEmpty().filter { demand ->
            val demandCountry = demand.string("country_code")
            country == null || demandCountry == null || demandCountry.equals(country, ignoreCase = true)
        }
        val page = query["page"]?.toIntOrNull() ?: 1
        val items = all.drop((page - 1) * pageSize).take(pageSize)
        val hasNext = page * pageSize < all.size
        respond(exchange, 200, buildJsonObject {
            put("data", JsonArray(items))
            put("meta", buildJsonObject {
                if (hasNext) put("next_page", "/api/v2/demand/$campaign?page=${page + 1}" + (country?.let { "&country_codes=$it" } ?: ""))
                if (page > 1) put("previous_page", "/api/v2/demand/$campaign?page=${page - 1}" + (country?.let { "&country_codes=$it" } ?: ""))
            })
        })
    }

    private fun domainData(exchange: HttpExchange, domain: String, query: Map<String, String>) {
        val data = domains[domain]?.jsonObject
        if (data == null) {
            respond(exchange, 404, buildJsonObject { put("error", "no data for $domain") })
            return
        }
        val country = query["country_code"]
        val coupons = data["promo_codes"]?.jsonArray?.map { it.jsonObject }.orEmpty().filter { coupon ->
            val countries = coupon["valid_countries"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }.orEmpty()
            country == null || countries.isEmpty() || countries.any { it.equals(country, ignoreCase = true) }
        }
        respond(exchange, 200, buildJsonObject {
            put("schema_version", "1.0")
            put("root_domain", domain)
            data["brand_name"]?.let { put("brand_name", it) }
            data["image"]?.let { put("image", it) }
            put("checkout_pages", data["checkout_pages"] ?: JsonArray(emptyList()))
            put("promo_codes", JsonArray(coupons))
        })
    }

    private fun compare(exchange: HttpExchange, request: JsonObject) {
        val barcode = request.string("barcode")
        val url = request.string("url")
        val product = products.firstOrNull { barcode != null && it.string("barcode") == barcode }
            ?: products.firstOrNull { product -> product.offers().any { sameUrl(it.string("url"), url) } }
        if (product == null) {
            respond(exchange, 404, buildJsonObject { put("error", "no product for barcode $barcode or url $url") })
            return
        }
        val offers = product.offers()
        val prices = offers.mapNotNull { it.price() }
        val lowest = prices.minOrNull()
        val currency = offers.firstNotNullOfOrNull { it["current_price"]?.jsonObject?.string("currency") }
        respond(exchange, 200, buildJsonObject {
            put("data", buildJsonObject {
                put("offers", JsonArray(offers.map { offer ->
                    JsonObject(offer + mapOf(
                        "barcode" to JsonPrimitive(product.string("barcode")),
                        "is_lowest_price" to JsonPrimitive(lowest != null && offer.price() == lowest),
                        "is_reference_product" to JsonPrimitive(sameUrl(offer.string("url"), url)),
                    ))
                }))
                put("price_analysis", buildJsonObject {
                    put("currency", currency)
                    put("highest_price", prices.maxOrNull())
                    put("lowest_price", lowest)
                })
                put("reference_product", buildJsonObject {
                    put("barcode", product.string("barcode"))
                    put("image_url", product.string("image_url"))
                    put("name", product.string("name"))
                })
            })
            put("meta", buildJsonObject {
                put("currencies", JsonArray(listOfNotNull(currency).distinct().map(::JsonPrimitive)))
                put("currency_conversion_used", false)
                put("search", buildJsonObject {
                    put("input_type", if (barcode != null) "barcode" else "url")
                    put("original_value", barcode ?: url ?: "")
                    put("resolved_barcode", product.string("barcode"))
                })
                put("total_offers", offers.size)
            })
        })
    }

    private fun alternatives(exchange: HttpExchange, request: JsonObject) {
        val source = products.firstOrNull { request.string("barcode") != null && it.string("barcode") == request.string("barcode") }
            ?: products.firstOrNull { product -> product.offers().any { sameUrl(it.string("url"), request.string("url")) } }
        val category = request.string("category") ?: source?.string("category")
        val brand = request.string("brand") ?: source?.string("brand")
        val items = products
            .filter { it != source && ((category != null && it.string("category") == category) || (brand != null && it.string("brand") == brand)) }
            .flatMap { product ->
                product.offers().map { offer ->
                    JsonObject(offer + mapOf(
                        "barcode" to JsonPrimitive(product.string("barcode")),
                        "brand_name" to JsonPrimitive(product.string("brand")),
                        "category" to JsonPrimitive(product.string("category")),
                        "image_url" to JsonPrimitive(product.string("image_url")),
                    ))
                }
            }
        respond(exchange, 200, buildJsonObject {
            put("data", JsonArray(items))
            put("meta", buildJsonObject {
                put("per_page", items.size)
                put("total", items.size)
            })
        })
    }

    private fun analytics(exchange: HttpExchange, body: JsonObject) {
        val events = body["events"]?.jsonArray
        if (events == null) {
            respond(exchange, 400, buildJsonObject { put("error", "no events") })
            return
        }
        events.forEach { analyticsEvents += it.jsonObject }
        respond(exchange, 200, buildJsonObject { put("received", events.size) })
    }

    /** The configured analytics endpoints of every client, plus the SDK's fallback path. */
    private fun analyticsPaths(): Set<String> =
        clients.values.mapNotNull { it.jsonObject["configuration"]?.jsonObject?.string("analytics_endpoint") }
            .map { "/" + it.trimStart('/').trimEnd('/') }
            .toSet() + "/api/v1/analytics/event"

    private fun JsonObject.offers() = this["offers"]?.jsonArray?.map { it.jsonObject }.orEmpty()

    private fun JsonObject.price() = this["current_price"]?.jsonObject?.get("amount")?.jsonPrimitive?.contentOrNull?.toDoubleOrNull()

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun sameUrl(a: String?, b: String?): Boolean {
        fun normal(url: String) = url.substringBefore('?').substringBefore('#').trimEnd('/').removePrefix("https://").removePrefix("http://").removePrefix("www.")
        return a != null && b != null && normal(a) == normal(b)
    }

    private fun parseQuery(uri: URI): Map<String, String> = uri.rawQuery?.split('&')?.filter { it.contains('=') }?.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }.orEmpty()

    private fun body(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        fun read(dir: File, name: String): JsonElement = Json.parseToJsonElement(File(dir, name).readText())
    }
}
