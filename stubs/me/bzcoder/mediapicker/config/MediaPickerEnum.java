/*
 * Plain stand-in for the me.bzcoder.mediapicker camera library (not served): what the picker opens.
 */
package me.bzcoder.mediapicker.config;

public enum MediaPickerEnum {
    CAMERA, PHOTO_PICKER, BOTH
}
