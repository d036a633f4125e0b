package com.calretro.epvweb.client;

import com.googlecode.gwtgl.binding.WebGLProgram;
import com.googlecode.gwtgl.binding.WebGLUniformLocation;

/**
 * One linked shader program of the renderer with the locations of its attributes and uniforms,
 * as initShaders looks them up; a location the program does not have stays null (or -1).
 */
public class ShaderAttributes {
	WebGLProgram m_shaderProgram;

	int m_a_positionHandle = -1;
	int m_a_texcoordHandle = -1;

	WebGLUniformLocation m_u_alphaHandle;
	WebGLUniformLocation m_u_samplerHandle;
	WebGLUniformLocation m_u_wlHandle;
	WebGLUniformLocation m_u_mU2W;
	WebGLUniformLocation m_u_mU2T;
	WebGLUniformLocation m_u_mW2P;
	WebGLUniformLocation m_u_penColorHandle;
	WebGLUniformLocation m_u_mTransformHandle;
}
