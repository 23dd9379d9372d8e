package com.jalrador.sdk2.inquiry.network.upload

/** The network service that uploads go through. */
interface UploadService
