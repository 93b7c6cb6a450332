package ru.vallelia.geometrycalcfree

class ArpaPlusAdData {
    var appId: String? = null
        private set
    val imageUrls: Array<ImageItem> = emptyArray()

    inner class ImageItem {
        // Text after the last '/', cut at '?' and then '#': "img/a.png?v=2#top" gives "a.png".
        val imageFileName: String
            get() {
                val slashPos = Url!!.lastIndexOf('/')
                val sub = Url!!.substring(slashPos + 1)
                // Remove query string:
                val query = sub.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                // Remove anchor:
                return query.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }

        internal var Url: String? = null
        internal var FileSize: Long = 0
    }
}
