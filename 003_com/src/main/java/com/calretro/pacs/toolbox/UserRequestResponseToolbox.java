package com.calretro.pacs.toolbox;

import mellevex.util.Helper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserRequestResponseToolbox {

	public static class UserResponseData {

	}

	public static class UserRequestData implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String ip;
		protected String remoteAddr;
		protected String userAgent;
		protected Cookie[] cookies;
		protected boolean isSecure;
		protected String parentSessionIdName;
		protected String sessionIdName;
		protected boolean invalidateSession = false;
		protected String method;
		protected String isInIframe;
		protected String vkbrsiPar;
		protected String authtoken;
		protected String redirectParams;
		protected StringBuffer redirUrl;

		/**
		* no arg constructor for serialization
		*/
		public UserRequestData() {

		}

		/**
		* Loads the request data from a HttpServletRequest
		* @param request the HttpServletRequest
		*/
		public UserRequestData(HttpServletRequest request) {
			// Holds the raw header value, which may list several addresses or be null.
			ip = request.getHeader("x-forwarded-for");
			remoteAddr = request.getRemoteAddr();
			userAgent = request.getHeader("User-Agent");
			cookies = request.getCookies();
			isSecure = request.isSecure();
			parentSessionIdName = request.getParameter("ParentSession");
			sessionIdName = request.getParameter("sessionid");
			method = request.getMethod();
			isInIframe = request.getParameter("isInIframe");
			vkbrsiPar = request.getParameter("viewerKludgeByRty_sessionid");
			authtoken = request.getParameter("authtoken");

			// These session-bearing parameters are left out of the forwarded query string.
			Set<String> SESSION_PARAMS = new HashSet<>();

			SESSION_PARAMS.add("sessionid");
			SESSION_PARAMS.add("ParentSession");
			SESSION_PARAMS.add("viewerKludgeByRty_sessionid");
			SESSION_PARAMS.add("authtoken");

			redirectParams = Helper.passParamsExcept(request, SESSION_PARAMS);
			redirUrl = request.getRequestURL();

		}

	}

	public static UserRequestData fromHttpRequest(HttpServletRequest request) {
		return new UserRequestData(request);
	}

	public static UserResponseData fromHttpReponse(HttpServletResponse response) {
		UserResponseData result = new UserResponseData();
		return result;
	}

	public static void toResponse(UserResponseData data, HttpServletResponse response) {

	}
}
