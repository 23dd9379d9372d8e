/*
 * Failures that camera binding, video stopping and a camera-less controller report.
 */
package cameracontroller

class CameraBindException(message: String) : Exception(message)

class NotRecordingException : Exception("No video is being recorded")

class CameraUnavailableException : Exception("No camera can be used")
