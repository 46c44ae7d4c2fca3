package com.calsavik.sharkweather.adapter

/**
 * Declares no members, so instances carry no state or behaviour.
 */
class Placeholder

/** The other version's name for a page's state. */
typealias Weather = Placeholder
