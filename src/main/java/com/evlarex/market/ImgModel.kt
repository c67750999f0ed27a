/*
 * Holds a single mutable Int field that starts at zero.
 */
package com.evlarex.market

class ImgModel {
    var image_drawables = 0
}
