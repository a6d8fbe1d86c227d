/*
 * Package-private mutable pair of float x and y coordinates.
 */
package com.amoad;

final class AdPoint {
  float x;
  float y;
  
  AdPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
