/*
 * GLSL ES 1.00 shader sources kept as strings: two vertex shaders and an indexed array of fragment
 * shaders. Both vertex shaders pass vTexcoord, which every fragment shader except the last samples
 * from myTexture. The fragment shaders share the uniform globalAlpha, and the grey-scale ones map
 * a sampled value through the two-component cWL. Each fragment shader chooses highp when the
 * device supports it and otherwise mediump, because GLSL ES fragment shaders have no default float
 * precision.
 */
package com.calretro.epvweb.client;

public class ERShadersGL {

	/**
	 * Only x and y of a_position are used, since z and w are forced to 1. Vectors multiply
	 * matrices from the left, so the matrices act as row-vector transforms. After the divide by
	 * p.w, depth is fixed at 0.5, so draw order rather than depth decides overlap.
	 */
	public static String imageVertexShaderSrc = 
		  "#version 100\n" // renders standard 3D image data
		+ "attribute vec4 a_position;"
		+ "attribute vec4 a_texcoord;"
		+ "varying vec2 vTexcoord;"
		+ "uniform mat4 mUnitsToWorld;"	// units[mm, mm, slice] to World/display coords (usually orientation matrix)
		+ "uniform mat4 mUnitsToTex;"	// units to texture coordinates
		+ "uniform mat4 mWorldToProjected;" // world/display coords to projected coords
		+ "void main(void)"
		+ "{"
		+ "\tvec4 pos = a_position;"
		+ "\tpos.z = 1.0;"
		+ "\tpos.w = 1.0;"
		+ "\tvec4 w = pos * mUnitsToWorld;"
		+ "\tvec4 p = w * mWorldToProjected;"
		+ "\tp /= p.w;"
		+ "\tp.z = 0.5;"
		+ "\tgl_Position = p;"
		+ "\tvTexcoord  = (a_texcoord * mUnitsToTex).xy;" // map to texture coordinates
		+ "} ";

	/**
	 * Needs just one matrix, going straight from units to projected coordinates, with no divide by
	 * w. Texture coordinates pass through untransformed.
	 */
	public static String flatVertexShaderSrc = 
		  "#version 100\n"
		+ "attribute vec4 a_position;"
		+ "attribute vec4 a_texcoord;"
		+ "varying vec2 vTexcoord;"
		+ "uniform mat4 mTransform;"	// units to projected coords
		+ "void main(void)"
		+ "{"
		+ " gl_Position = a_position * mTransform;"
		+ " vTexcoord  = a_texcoord.xy;" // map to texture coordinates
		+ "} ";
	
	/**
	 * Indexed 0 to 5. Entries 0 to 2 apply w = clamp(f*cWL.x + cWL.y, 0, 1): with cWL = (2, -0.5),
	 * f = 0.5 gives 0.5 and f = 0.2 clamps to 0. Entry 0 reads f from the alpha channel. Entry 1
	 * combines all four channels with weights 15/16 down to 15/65536, so red at 1.0 alone gives f
	 * = 0.9375. Entry 2 maps each channel separately and then replaces alpha. Entry 4 scales the
	 * texture's own alpha, and entry 5 uses penCol without any texture.
	 */
	public static String[] fragmentShaderSrc = 
	{
		// 0 - image^2
		"#version 100\n"
		+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "precision highp float;\n"
		+ "#else\n"
		+ "precision mediump float;\n"
		+ "#endif\n"
		+ "uniform sampler2D myTexture;\n"
		+ "uniform vec2 cWL;\n"
		+ " uniform float globalAlpha;\n"
		+ "varying vec2 vTexcoord;\n"
		+ "\n"
		+ "void main (void)\n"
		+ "{\n"
		+ "\tvec4\tcolor\t= texture2D(myTexture, vTexcoord);\n"
		+ "\tfloat\tf\t\t= color.a;\n"
		+ "\tfloat\tw\t\t= clamp( f * cWL.x + cWL.y, 0.0, 1.0 );\n"
		+ "\tvec4\tfc\t\t= vec4( w, w, w, globalAlpha );\n"
		+ "\tgl_FragColor\t= fc;\n"
		+ "}"
		+ "\n",

		// 1 - image^2^2^2
		"#version 100\n"
		+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "precision highp float;\n"
		+ "#else\n"
		+ "precision mediump float;\n"
		+ "#endif\n"
		+ "uniform sampler2D myTexture;\n"
		+ "uniform vec2 cWL;\n"
		+ "uniform float globalAlpha;\n"
		+ "varying vec2 vTexcoord;\n"
		+ "\n"
		+ "void main (void)\n"
		+ "{\n"
		+ "\tvec4\tcolor\t= texture2D(myTexture, vTexcoord);\n"
		+ "\tvec4\tscaler\t= vec4( 15.0/16.0, 15.0/256.0, 15.0/4096.0, 15.0/65536.0 );\n"
		+ "\tfloat\tf\t\t= dot(color,scaler);\n"
		+ "\tfloat\tw\t\t= clamp( f * cWL.x + cWL.y, 0.0, 1.0 );\n"
		+ "\tvec4\tfc\t\t= vec4( w, w, w, globalAlpha );\n"
		+ "\tgl_FragColor\t= fc;//vec4( 1.0, 0.0, 0.0, 1.0 );\n"
		+ "}"
		+ "\n ",

		// 2 - ARGB
		"#version 100\n"
		+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "precision highp float;\n"
		+ "#else\n"
		+ "precision mediump float;\n"
		+ "#endif\n"
		+ "uniform sampler2D myTexture;\n"
		+ "uniform vec2 cWL;\n"
		+ "uniform float globalAlpha;\n"
		+ "varying vec2 vTexcoord;\n"
		+ "\n"
		+ "void main (void)\n"
		+ "{\n"
		+ "\tvec4\tf\t\t= texture2D(myTexture, vTexcoord);\n"
		+ "\tvec4\tw\t\t= clamp( f * cWL.x + cWL.y, 0.0, 1.0 );\n"
		+ "\tw.a\t\t\t\t= globalAlpha;\n"
		+ "\tgl_FragColor\t= w;\n"
		+ "}"
		+ "\n",

		// 3 - graph
		"#version 100\n"
		+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "precision highp float;\n"
		+ "#else\n"
		+ "precision mediump float;\n"
		+ "#endif\n"
		+ "uniform sampler2D myTexture;\n"
		+ "uniform vec4 penCol;\n"
		+ "uniform float globalAlpha;\n"
		+ "varying vec2 vTexcoord;\n"
		+ "\n"
		+ "void main (void)\n"
		+ "{\n"
		+ "\t// note: the red texture channel is used\n"
		+ "\t//       so use GL_LUMINANCE format instead of GL_APHA\n"
		+ "\t//       when creating textures\n"
		+ "\tfloat\talpha\t= texture2D(myTexture, vTexcoord).r;\n"
		+ "\tvec4\tcolor\t= penCol;\n"
		+ "\tcolor.a *= (alpha*globalAlpha);\n"
		+ "\tgl_FragColor\t= color;\n"
		+ "}"
		+ "\n",

		// 4 - ROI/fill
		"#version 100\n"
		+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "precision highp float;\n"
		+ "#else\n"
		+ "precision mediump float;\n"
		+ "#endif\n"
		+ "uniform sampler2D myTexture;\n"
		+ "uniform float globalAlpha;\n"
		+ "varying vec2 vTexcoord;\n"
		+ "\n"
		+ "void main (void)\n"
		+ "{\n"
		+ "\tvec4 col = texture2D(myTexture, vTexcoord);\n"
		+ "\tcol.a *= globalAlpha;\n"
		+ "\tgl_FragColor = col;\n"
		+ "}"
		+ "\n",

		// 5 - just use color and global alpha
		"#version 100\n"
		+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
		+ "precision highp float;\n"
		+ "#else\n"
		+ "precision mediump float;\n"
		+ "#endif\n"
		+ "uniform vec4 penCol;\n"
		+ "uniform float globalAlpha;\n"
		+ "\n"
		+ "void main (void)\n"
		+ "{\n"
		+ "\tvec4\tcolor\t= penCol;\n"
		+ "\tcolor.a *= globalAlpha;\n"
		+ "\tgl_FragColor\t= color;\n"
		+ "}"
		+ "\n",

	};

}
