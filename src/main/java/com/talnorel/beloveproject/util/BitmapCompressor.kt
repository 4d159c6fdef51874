/*
 * Makes small JPEG copies of images in the app cache and turns photos upright in place.
 * saveBitmapToFile reads an image twice, first only for its size and then sampled down. It writes
 * the copy to the cache directory and records it so clear() can delete the copies.
 * correctImageAngle is separate: it takes the rotation from EXIF or the media store and rewrites
 * the file rotated.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class BitmapCompressor(val context: Context) {

    private val files = ArrayList<File>()

    fun clear() {
        val size = files.size
        for (i in 0 until size) {
            files[i].delete()
        }
    }

    fun saveBitmapToFile(file: File): File? {
        try {
            // BitmapFactory options to downsize the image
            var boundsOptions = BitmapFactory.Options()
            // This pass returns no bitmap and only fills outWidth and outHeight. For a non-image
            // they stay negative, scale stays 1, and the later null bitmap throws, giving a null
            // result.
            boundsOptions.inJustDecodeBounds = true
            boundsOptions.inSampleSize = 6
            // factor of downsizing the image

            var inputStream = FileInputStream(file)
            BitmapFactory.decodeStream(inputStream, null, boundsOptions)
            inputStream.close()

            // The new size we want to scale to
            val requiredSize = 72

            // Find the correct scale value. It should be the power of 2.
            var scale = 1
            // Doubles scale while both sides still reach 72 px after one more halving. Example:
            // 1000x600 checks 500/300, 250/150 and 125/75, then 62 fails, so scale is 8 and the
            // copy is about 125x75.
            while (boundsOptions.outWidth / scale / 2 >= requiredSize && boundsOptions.outHeight / scale / 2 >= requiredSize) {
                scale *= 2
            }

            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = scale
            inputStream = FileInputStream(file)

            val selectedBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions)
            inputStream.close()

            // write the downsized copy into the cache dir
            val outputFile = File(context.cacheDir, file.name)
            // The copy keeps the source's name, so sources with the same name overwrite one copy.
            outputFile.createNewFile()

            val outputStream = FileOutputStream(outputFile)
            files.add(outputFile)
            selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

            return outputFile

        } catch (e: Exception) {
            // Any failure, including an undecodable file, gives null instead of an exception.
            return null
        }

    }


    /**
     * Only IOException is caught; other exceptions reach the caller.
     */
    fun correctImageAngle(context: Context, file: File) {
        try {
            val exif = ExifInterface(file.path)
            var orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

            // The media store value is already in degrees, so both branches end with degrees.
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                val photoUri = Uri.fromFile(file)
                orientation = getOrientation(context, photoUri)
            } else {
                // Converts the three EXIF rotation codes to degrees; any other code means no
                // rotation.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> orientation = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> orientation = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> orientation = 270
                    else -> orientation = 0
                }
            }

            // Rotate the bitmap
            if (orientation > 0) {
                // The image is decoded at full size. Bitmap.compress writes no EXIF, so the
                // rewritten file carries no orientation tag.
                val inputStream = FileInputStream(file)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()

                val matrix = Matrix()
                matrix.postRotate(orientation.toFloat())

                val correctBmp = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width,
                    bitmap.height, matrix, true
                )
                val outputStream = FileOutputStream(file)
                correctBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.close()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    /**
     * Uses the ORIENTATION column of the first row; a null cursor gives 0.
     */
    private fun getOrientation(context: Context, photoUri: Uri): Int {
        val cursor = context.getContentResolver().query(
            photoUri,
            arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION),
            null, null, null
        )

        return if (cursor != null) {
            cursor.moveToFirst()
            val orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION))
            cursor.close()
            orientation
        } else {
            0
        }
    }

}
