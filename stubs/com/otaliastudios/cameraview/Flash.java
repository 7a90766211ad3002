package com.otaliastudios.cameraview;

/**
 * Stand-in for CameraView 1.x's Flash (CameraView 1.x is not served here): the flash mode.
 */
public enum Flash {
    OFF,
    ON
}
