/*
 * Turns a jsoup node tree into plain text through TextVisitor. head() emits text nodes, and for
 * each li a " * " bullet on a new line. tail() adds a newline after br, a blank line after p and
 * h1–h5, and the link's absolute URL in angle brackets after an a. Output lines are wrapped at
 * MAX_LINE_LENGTH characters.
 */
package com.velbevik.tools;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * This class extracts plain text from HTML nodes.
 */
public final class HtmlTextExtractor {

    static final class TextVisitor implements NodeVisitor {
        
        private final StringBuilder builder;
        /**
         * Characters written since the last line break; drives the wrapping decision.
         */
        private int lineLength;
        
        
        private TextVisitor() {
            builder = new StringBuilder(); lineLength = 0;
        }
        
        
        @Override
        public final void head(Node node, int i) {
            String name = node.nodeName();
            if (node instanceof TextNode) {
                 appendText(((TextNode) node).text());
            } else if (name.equals("li")) {
                appendText("\n * ");
            }
        }

        @Override
        public final void tail(Node node, int i) {
            String name = node.nodeName();
            if (name.equals("br")) {
                appendText("\n");
            } else if (StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5")) {
                appendText("\n\n");
            } else if (name.equals("a")) {
                appendText(String.format(" <%s>", node.absUrl("href")));
            }
        }

        /**
         * Text starting with a newline resets the line count. A lone space is dropped at the start
         * or after a space or newline. Text that would pass the limit is split on whitespace and
         * re-joined word by word, each word but the last keeping one trailing space. A line break
         * goes before any word that would overflow; e.g. at 796 characters, "hello " (6) moves to
         * a new line and the count becomes 6.
         */
        private void appendText(String text) {
            if (text.startsWith("\n")) {
                lineLength = 0;
            }
            if (text.equals(" ") && 
                (builder.length() == 0 || StringUtil.in(builder.substring(builder.length() - 1), " ", "\n"))) {
                return; // Avoid leading or repeated whitespace
            }
            if (text.length() + lineLength > MAX_LINE_LENGTH) {
                String[] words = text.split("\\s+");
                for (int i = 0; i < words.length; i++) {
                    String word = words[i];
                    boolean last = i == words.length - 1;
                    if (!last) {
                        word = word + " ";
                    }
                    if (word.length() + lineLength > MAX_LINE_LENGTH) {
                        builder.append("\n").append(word);
                        lineLength = word.length();
                    } else {
                        builder.append(word);
                        lineLength += word.length();
                    }
                }
            } else {
                builder.append(text);
                lineLength += text.length();
            }
        }

        @Override
        public final String toString() {
            return builder.toString();
        }
        
    }


    
    private static final int MAX_LINE_LENGTH = 800;

}
