package app.quabeza.sdk.internal.data.network

object BrandImageUrlBuilder {

    /**
     * Строит полный URL для иконки приложения по названию.
     * @param brandName Название бренда (например, "telegram")
     * @return URL иконки (например "https://img.brand-icons.example/telegram")
     */
    fun buildUrl(brandName: String): String {
        // brandName is inserted without encoding, so it must already be a valid path segment.
        return "https://img.brand-icons.example/$brandName"
    }
}
