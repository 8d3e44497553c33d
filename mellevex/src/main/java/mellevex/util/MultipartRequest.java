package mellevex.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a posted form, read from and written as application/x-www-form-urlencoded.
 */
public class MultipartRequest {

  private final Map<String, List<String>> m_params = new LinkedHashMap<String, List<String>>();

  public MultipartRequest() {
  }

  /** Parses an urlencoded body such as "a=1&b=2&b=3" */
  public MultipartRequest(String body) {
    if(body == null) {
      return;
    }
    for(String pair : body.split("&")) {
      if(pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      addParam(name, value, 0);
    }
  }

  /** The first value of the parameter, null when it is absent */
  public String getParameter(String name) {
    List<String> values = m_params.get(name);
    return values == null ? null : values.get(0);
  }

  /** Every value of the parameter, null when it is absent */
  public String[] getParameterValues(String name) {
    List<String> values = m_params.get(name);
    return values == null ? null : values.toArray(new String[0]);
  }

  /** Adds one more value; a null value is not added. The type is 0 for a plain form field. */
  public void addParam(String name, String value, int type) {
    if(value != null) {
      m_params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
    }
  }

  /** Replaces every value of the parameter with this one; a null value removes it */
  public void addOrReplaceParam(String name, String value, int type) {
    m_params.remove(name);
    addParam(name, value, type);
  }

  /** The urlencoded body */
  @Override
  public String toString() {
    StringBuilder body = new StringBuilder(256);
    for(Map.Entry<String, List<String>> param : m_params.entrySet()) {
      for(String value : param.getValue()) {
        if(body.length() > 0) {
          body.append('&');
        }
        body.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
            .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
      }
    }
    return body.toString();
  }
}
