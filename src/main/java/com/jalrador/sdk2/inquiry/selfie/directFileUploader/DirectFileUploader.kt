/*
 * Holds the scope, upload service and context it is built with, and has no methods of its own.
 */
package com.jalrador.sdk2.inquiry.selfie.directFileUploader

import androidx.lifecycle.l0_2
import com.jalrador.sdk2.inquiry.network.upload.UploadService
import iu.p0_2

class DirectFileUploader(val scope: l0_2, val service: UploadService, val context: p0_2)
