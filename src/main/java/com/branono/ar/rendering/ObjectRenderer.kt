package com.branono.ar.rendering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log
import de.javagl.obj.ObjData
import de.javagl.obj.ObjReader
import de.javagl.obj.ObjUtils
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * Draws one textured OBJ model (a piece of the glasses) with simple lighting, placed by its model
 * matrix. The model is read from an OBJ file and a PNG texture.
 */
class ObjectRenderer {
    enum class BlendMode { Shadow, AlphaBlending }

    /** A model read from its files, waiting to be handed to GL. */
    private class Model(
        val vertices: FloatBuffer,
        val texCoords: FloatBuffer,
        val normals: FloatBuffer,
        val indices: ShortBuffer,
        val texture: Bitmap
    )

    private val modelMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private val modelViewMatrix = FloatArray(16)
    private val modelViewProjectionMatrix = FloatArray(16)
    private val viewLightDirection = FloatArray(4)

    private var program = 0
    private val textures = IntArray(1)
    private val buffers = IntArray(2)
    private var texCoordsOffset = 0
    private var normalsOffset = 0
    private var indexCount = 0

    private var positionAttribute = 0
    private var normalAttribute = 0
    private var texCoordAttribute = 0
    private var modelViewUniform = 0
    private var modelViewProjectionUniform = 0
    private var textureUniform = 0
    private var lightingParametersUniform = 0
    private var materialParametersUniform = 0
    private var colorCorrectionUniform = 0
    private var colorUniform = 0

    private var ambient = 0.3f
    private var diffuse = 1.0f
    private var specular = 1.0f
    private var specularPower = 6.0f
    private var blendMode: BlendMode? = null

    /** Set by changeSkuPath on the caller's thread, taken up by the next draw on the GL thread. */
    @Volatile
    private var pendingModel: Model? = null

    /** Loads the default model from the app's assets; must run on the GL thread. */
    @Throws(IOException::class)
    fun init(context: Context) {
        createOnGlThread(context.assets.open(DEFAULT_OBJ).use { obj -> context.assets.open(DEFAULT_TEXTURE).use { read(obj, it) } })
    }

    /** Loads the model from an OBJ file and a PNG file; must run on the GL thread. */
    @Throws(IOException::class)
    fun createOnGlThread(context: Context, objFilePath: String, textureFilePath: String) {
        createOnGlThread(read(objFilePath, textureFilePath))
    }

    /** Reads another model now; the next draw shows it. A model that can't be read leaves the present one. */
    fun changeSkuPath(objPath: String, texPath: String) {
        try {
            val model = read(objPath, texPath)
            synchronized(this) { pendingModel = model }
        } catch (e: IOException) {
            Log.e(TAG, "Failed to read model $objPath", e)
        }
    }

    fun setMaterialProperties(ambient: Float, diffuse: Float, specular: Float, specularPower: Float) {
        this.ambient = ambient
        this.diffuse = diffuse
        this.specular = specular
        this.specularPower = specularPower
    }

    fun setBlendMode(blendMode: BlendMode?) {
        this.blendMode = blendMode
    }

    /** Takes the anchor's model matrix, scaled evenly by scaleFactor. */
    fun updateModelMatrix(modelMatrix: FloatArray, scaleFactor: Float) {
        val scaleMatrix = FloatArray(16)
        Matrix.setIdentityM(scaleMatrix, 0)
        scaleMatrix[0] = scaleFactor
        scaleMatrix[5] = scaleFactor
        scaleMatrix[10] = scaleFactor
        Matrix.multiplyMM(this.modelMatrix, 0, modelMatrix, 0, scaleMatrix, 0)
    }

    /**
     * Draws the model. objColor tints it when its alpha is above 0; colorCorrection is the light
     * estimate's colour correction.
     */
    fun draw(cameraView: FloatArray, cameraPerspective: FloatArray, colorCorrectionRgba: FloatArray, objColor: FloatArray) {
        synchronized(this) { pendingModel.also { pendingModel = null } }?.let {
            upload(it)
        }
        Matrix.multiplyMM(modelViewMatrix, 0, cameraView, 0, modelMatrix, 0)
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, cameraPerspective, 0, modelViewMatrix, 0)

        GLES20.glUseProgram(program)
        Matrix.multiplyMV(viewLightDirection, 0, modelViewMatrix, 0, LIGHT_DIRECTION, 0)
        val length = Matrix.length(viewLightDirection[0], viewLightDirection[1], viewLightDirection[2])
        val scale = if (length > 0f) 1f / length else 0f
        GLES20.glUniform4f(
            lightingParametersUniform,
            viewLightDirection[0] * scale, viewLightDirection[1] * scale, viewLightDirection[2] * scale, 1f
        )
        GLES20.glUniform4fv(colorCorrectionUniform, 1, colorCorrectionRgba, 0)
        GLES20.glUniform4fv(colorUniform, 1, objColor, 0)
        GLES20.glUniform4f(materialParametersUniform, ambient, diffuse, specular, specularPower)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        GLES20.glUniform1i(textureUniform, 0)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
        GLES20.glVertexAttribPointer(positionAttribute, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glVertexAttribPointer(normalAttribute, 3, GLES20.GL_FLOAT, false, 0, normalsOffset)
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordsOffset)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)

        GLES20.glUniformMatrix4fv(modelViewUniform, 1, false, modelViewMatrix, 0)
        GLES20.glUniformMatrix4fv(modelViewProjectionUniform, 1, false, modelViewProjectionMatrix, 0)

        GLES20.glEnableVertexAttribArray(positionAttribute)
        GLES20.glEnableVertexAttribArray(normalAttribute)
        GLES20.glEnableVertexAttribArray(texCoordAttribute)

        if (blendMode != null) {
            GLES20.glDepthMask(false)
            GLES20.glEnable(GLES20.GL_BLEND)
            when (blendMode) {
                BlendMode.Shadow -> GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                else -> GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            }
        }

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1])
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)

        if (blendMode != null) {
            GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glDepthMask(true)
        }
        GLES20.glDisableVertexAttribArray(positionAttribute)
        GLES20.glDisableVertexAttribArray(normalAttribute)
        GLES20.glDisableVertexAttribArray(texCoordAttribute)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    private fun createOnGlThread(model: Model) {
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glGenBuffers(2, buffers, 0)
        program = ShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position")
        normalAttribute = GLES20.glGetAttribLocation(program, "a_Normal")
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TexCoord")
        modelViewUniform = GLES20.glGetUniformLocation(program, "u_ModelView")
        modelViewProjectionUniform = GLES20.glGetUniformLocation(program, "u_ModelViewProjection")
        textureUniform = GLES20.glGetUniformLocation(program, "u_Texture")
        lightingParametersUniform = GLES20.glGetUniformLocation(program, "u_LightingParameters")
        materialParametersUniform = GLES20.glGetUniformLocation(program, "u_MaterialParameters")
        colorCorrectionUniform = GLES20.glGetUniformLocation(program, "u_ColorCorrectionParameters")
        colorUniform = GLES20.glGetUniformLocation(program, "u_ObjColor")
        upload(model)
    }

    /** Hands the model's texture and buffers to GL; runs on the GL thread. */
    private fun upload(model: Model) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, model.texture, 0)
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        model.texture.recycle()

        val verticesBytes = 4 * model.vertices.limit()
        val texCoordsBytes = 4 * model.texCoords.limit()
        val normalsBytes = 4 * model.normals.limit()
        texCoordsOffset = verticesBytes
        normalsOffset = texCoordsOffset + texCoordsBytes
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, verticesBytes + texCoordsBytes + normalsBytes, null, GLES20.GL_STATIC_DRAW)
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, verticesBytes, model.vertices)
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, texCoordsOffset, texCoordsBytes, model.texCoords)
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, normalsOffset, normalsBytes, model.normals)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)

        indexCount = model.indices.limit()
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1])
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 2 * indexCount, model.indices, GLES20.GL_STATIC_DRAW)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    private companion object {
        const val TAG = "ObjectRenderer"
        const val DEFAULT_OBJ = "models/default.obj"
        const val DEFAULT_TEXTURE = "models/default.png"
        val LIGHT_DIRECTION = floatArrayOf(0.250f, 0.866f, 0.433f, 0.0f)

        fun read(objPath: String, texturePath: String): Model =
            FileInputStream(objPath).use { obj -> FileInputStream(texturePath).use { read(obj, it) } }

        /** Reads an OBJ model (made renderable: triangles, one index per vertex) and its PNG texture. */
        fun read(objStream: InputStream, textureStream: InputStream): Model {
            val texture = BitmapFactory.decodeStream(textureStream) ?: throw IOException("Texture is not an image")
            val obj = ObjUtils.convertToRenderable(ObjReader.read(objStream))
            if (obj.numFaces == 0) throw IOException("Model has no faces")
            return Model(
                ObjData.getVertices(obj),
                ObjData.getTexCoords(obj, 2),
                ObjData.getNormals(obj),
                ObjData.convertToShortBuffer(ObjData.getFaceVertexIndices(obj, 3)),
                texture
            )
        }

        const val VERTEX_SHADER = """
            uniform mat4 u_ModelView;
            uniform mat4 u_ModelViewProjection;
            attribute vec4 a_Position;
            attribute vec3 a_Normal;
            attribute vec2 a_TexCoord;
            varying vec3 v_ViewPosition;
            varying vec3 v_ViewNormal;
            varying vec2 v_TexCoord;
            void main() {
                v_ViewPosition = (u_ModelView * a_Position).xyz;
                v_ViewNormal = normalize((u_ModelView * vec4(a_Normal, 0.0)).xyz);
                v_TexCoord = a_TexCoord;
                gl_Position = u_ModelViewProjection * a_Position;
            }"""
        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D u_Texture;
            uniform vec4 u_LightingParameters;
            uniform vec4 u_MaterialParameters;
            uniform vec4 u_ColorCorrectionParameters;
            uniform vec4 u_ObjColor;
            varying vec3 v_ViewPosition;
            varying vec3 v_ViewNormal;
            varying vec2 v_TexCoord;
            void main() {
                vec4 color = texture2D(u_Texture, vec2(v_TexCoord.x, 1.0 - v_TexCoord.y));
                if (u_ObjColor.a > 0.0) color.rgb = u_ObjColor.rgb;
                vec3 normal = normalize(v_ViewNormal);
                vec3 light = u_LightingParameters.xyz;
                float diffuse = u_MaterialParameters.y * max(dot(normal, light), 0.5);
                vec3 reflected = normalize(reflect(-light, normal));
                vec3 toEye = normalize(-v_ViewPosition);
                float specular = u_MaterialParameters.z
                    * pow(max(dot(reflected, toEye), 0.0), u_MaterialParameters.w);
                vec3 lit = color.rgb * (u_MaterialParameters.x + diffuse) + specular;
                gl_FragColor = vec4(lit * u_ColorCorrectionParameters.rgb * u_ColorCorrectionParameters.a * 2.0, color.a);
            }"""
    }
}
