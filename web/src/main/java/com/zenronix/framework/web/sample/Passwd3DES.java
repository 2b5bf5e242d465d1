/*
 * Answers any HTTP method by running the JSON_DATA request parameter through ThreeDesUtils and
 * writing the result as the response body.
 */
package com.zenronix.framework.web.sample;

import com.zenronix.framework.osgi.commons.util.ThreeDesUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 3DES加解密
 */
public class Passwd3DES extends HttpServlet {

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String data = req.getParameter("JSON_DATA");
        String mode = req.getParameter("MODE");
        // Only the exact value "encryptMode" encrypts; any other MODE value, or none, decrypts.
        if("encryptMode".equals(mode)){
        	data = ThreeDesUtils.encryptMode(data);
        }else{
        	data = ThreeDesUtils.decryptMode(data);
        }
        PrintWriter writer = resp.getWriter();
        try {
            writer.print(data);
        } finally {
            // The finally block closes the writer even when print throws.
            writer.close();
        }
    }
}
