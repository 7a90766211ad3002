/**
 * Stand-in for CameraView 1.x's Flash (CameraView 1.x is not served here): the flash mode.
 */
package com.otaliastudios.cameraview;

public enum Flash {
    OFF,
    ON
}
