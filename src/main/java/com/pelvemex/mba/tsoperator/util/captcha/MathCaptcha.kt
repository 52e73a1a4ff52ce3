package com.pelvemex.mba.tsoperator.util.captcha

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.random.Random

/**
 * A sum drawn as a picture, such as "7 + 3 = ?", that a person answers before a form is sent. The
 * numbers run from 1 to 9, and a subtraction puts the larger first, so the answer is never
 * negative.
 */
class MathCaptcha(width: Int, height: Int, options: MathOptions) {

    enum class MathOptions { PLUS_MINUS }

    val image: Bitmap
    private val answer: Int

    init {
        val first = Random.nextInt(1, 10)
        val second = Random.nextInt(1, 10)
        val question: String
        if (options == MathOptions.PLUS_MINUS && Random.nextBoolean()) {
            question = "${maxOf(first, second)} - ${minOf(first, second)} = ?"
            answer = maxOf(first, second) - minOf(first, second)
        } else {
            question = "$first + $second = ?"
            answer = first + second
        }
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.BLACK
        paint.textSize = height / 2f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(question, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint)
    }

    fun checkAnswer(ans: String): Boolean = ans.toIntOrNull() == answer
}
