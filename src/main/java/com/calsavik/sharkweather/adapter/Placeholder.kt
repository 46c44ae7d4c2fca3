/*
 * Declares an empty class with no members, state or behavior.
 */
package com.calsavik.sharkweather.adapter

class Placeholder
