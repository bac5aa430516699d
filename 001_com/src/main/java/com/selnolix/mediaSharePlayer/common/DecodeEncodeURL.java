/*
 * Percent-encodes and decodes URL text as UTF-8 through static, stateless helpers. encodeURL keeps
 * everything through the last ":8085/" marker and passes only the rest to encodeUrl, which keeps
 * slashes literal and turns spaces into "%20".
 */
package com.selnolix.mediaSharePlayer.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class DecodeEncodeURL {

    
    /**
     * 对URL中特殊符号进行解码
     * @param encoded 待解码的URL
     * @return 解码后的URL
     */
    public static String decodeUrl(String encoded) {
        String decoded = encoded;
        try {
            // Each "%" becomes "%25" first, so the decoder restores it and existing escapes
            // survive as typed: "a%20b" stays "a%20b", while "+" still turns into a space. On
            // failure the input is returned.
            decoded = URLDecoder.decode(encoded.replaceAll("%", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * 对含有中文字符的URL进行编码
     * @param oldurl 待编码的URL，仅编码":8085/"之后的路径部分
     * @return 编码后的URL
     */
    public static String encodeURL(String oldurl) {
        String realurl = oldurl;
        int index = -1;
        String subpathstr = "";
        String ipstr = "";
        if (oldurl.contains(":8085/")) {
            index = oldurl.lastIndexOf(":8085/");
            subpathstr = oldurl.substring(index + 6,
                    oldurl.length());
            ipstr = oldurl.substring(0, index+6);
            subpathstr = encodeUrl(subpathstr);
            realurl = ipstr + subpathstr;
            
        }
        
        return realurl;
    }

    /**
     * 将路径中的特殊字符编码
     * @param url URL地址
     * @return 转义后的地址
     */
    private static String encodeUrl(String url) {
        String changeUrl = "";
        String pathBuffer;
        // With delimiters returned as tokens, "a b/c+d" yields "a", " ", "b", "/", "c+d" and ends
        // as "a%20b/c%2Bd".
        StringTokenizer st = new StringTokenizer(url, "/ ", true);
        while (st.hasMoreTokens()) {
            pathBuffer = st.nextToken();
            if (pathBuffer.equals("/")) {
                changeUrl = changeUrl + pathBuffer;
            } else if (pathBuffer.equals(" ")) {
                changeUrl = changeUrl + "%20";
            } else if (pathBuffer.equals("!")) {
                // These single-character branches match only a whole token, such as a lone "!"
                // between slashes; inside longer tokens URLEncoder handles the character.
                changeUrl = changeUrl + "%21";
            } else if (pathBuffer.equals("#")) {
                changeUrl = changeUrl + "%23";
            } else if (pathBuffer.equals("$")) {
                changeUrl = changeUrl + "%24";
            } else if (pathBuffer.equals("%")) {
                changeUrl = changeUrl + "%25";
            } else if (pathBuffer.equals("&")) {
                changeUrl = changeUrl + "%26";
            } else if (pathBuffer.equals("(")) {
                changeUrl = changeUrl + "%28";
            } else if (pathBuffer.equals(")")) {
                changeUrl = changeUrl + "%29";
            } else if (pathBuffer.equals("*")) {
                changeUrl = changeUrl + "%2A";
            } else if (pathBuffer.equals("+")) {
                changeUrl = changeUrl + "%2B";
            } else if (pathBuffer.equals("=")) {
                changeUrl = changeUrl + "%3D";
            } else if (pathBuffer.equals("?")) {
                changeUrl = changeUrl + "%3F";
            } else
                try {
                    changeUrl = changeUrl + URLEncoder.encode(pathBuffer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }
        return changeUrl;
    }

}
