/*
 * Helpers for the JSON HTTP endpoints. buildJson reads the whole request body as text, marks the
 * reply as UTF-8 JSON, logs the body and returns it for parsing. formatRSJsonData builds one reply
 * object from a status, message and data value.
 */
package nc.bs.servlet.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

//接口基类

public class BaseServlet {

    //读取请求体，并设置返回为 UTF-8 的 JSON
    public String buildJson(HttpServletRequest req, HttpServletResponse resp, String className) throws IOException {
        // The body is decoded as UTF-8 whatever charset the request declares, so Chinese field
        // values such as 差旅费 arrive intact.
        BufferedReader reader = new BufferedReader(new InputStreamReader(req.getInputStream(), "UTF-8"));
        // Lines are rejoined with "\n", so a trailing newline is dropped and an empty body gives
        // "".
        String body = reader.lines().collect(Collectors.joining("\n"));
        // The content type must be set before the caller obtains the response writer, or the
        // charset part has no effect.
        resp.setContentType("application/json;charset=UTF-8");
        Logger.getLogger(className).info(body);
        return body;
    }

    /**
     * Callers fill unused fields with "": the test expects a success to carry message "" and a
     * failure to carry data "".
     */
    public JSONObject formatRSJsonData(String status, String message, String data) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("message", message);
        json.put("data", data);
        return json;
    }
}
