package com.calsavik.adlib.data

/**
 * One self-served ad: its position id (qid), how many more times it may show (count; -1 means
 * without limit), and what it shows and opens.
 */
data class AdData(
    var qid: Int = 0,
    var count: Int = 0,
    var title: String? = null,
    var img: String? = null,
    var url: String? = null
)
