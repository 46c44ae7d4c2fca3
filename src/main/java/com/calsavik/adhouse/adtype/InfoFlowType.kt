/*
 * Selects both the row layout and the stored slot id a vendor uses for an info-flow request.
 */
package com.calsavik.adhouse.adtype

/**
 * 信息流广告样式: small picture, big picture, three pictures, video.
 */
enum class InfoFlowType {
    SMALL_PIC, BIG_PIC, MUL_PIC, VID_PIC
}
