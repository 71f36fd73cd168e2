/*
 * Stand-in for the ticket service that FreshdeskClient posts feedback to (POST /api/v2/tickets,
 * multipart/form-data, Basic authentication), which can't be had here: a plain HTTP server on
 * 127.0.0.1 that reads the multipart request, keeps each ticket with its text fields and files for
 * whoever started it to read, and answers 201 with the ticket as JSON.
 */
package standin.ticket;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

public class TicketServer extends StandInServer {

    /**
     * A file part of a ticket.
     */
    public static class Attachment {
        public final String field;
        public final String fileName;
        public final byte[] data;

        public Attachment(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /**
     * A ticket as the server received it: its text fields in the order sent, its files, and the
     * Authorization header.
     */
    public static class Ticket {
        public final int id;
        public final String authorization;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Attachment> attachments = new ArrayList<>();

        public Ticket(int id, String authorization) {
            this.id = id;
            this.authorization = authorization;
        }
    }

    public final List<Ticket> tickets = Collections.synchronizedList(new ArrayList<>());
    /** The status answered to a ticket; 201 (created) unless whoever started the server sets another. */
    public volatile int status = 201;

    public TicketServer() throws IOException {
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int code;
        String answer;
        // The Authorization header is only kept, never checked, unlike Freshdesk, which answers
        // 401 to missing or wrong credentials.
        if (!"POST".equals(exchange.getRequestMethod()) || !"/api/v2/tickets".equals(path)) {
            code = 404;
            answer = "{\"message\":\"not found\"}";
        } else {
            Ticket ticket;
            synchronized (tickets) {
                ticket = new Ticket(tickets.size() + 1, exchange.getRequestHeaders().getFirst("Authorization"));
                parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body, ticket);
                tickets.add(ticket);
            }
            code = status;
            answer = "{\"id\":" + ticket.id + ",\"subject\":\"" + escape(ticket.fields.get("subject")) + "\"}";
        }
        reply(exchange, code, answer);
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /**
     * Splits a multipart/form-data body into the ticket's text fields and files. Bytes are kept
     * as ISO-8859-1 characters while splitting, so file contents come out unchanged.
     */
    static void parseMultipart(String contentType, byte[] body, Ticket ticket) {
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundaryMatcher.find()) {
            return;
        }
        String delimiter = "--" + boundaryMatcher.group(1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            start = text.indexOf("\r\n", start) + 2;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = null;
            String fileName = null;
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(header);
                    name = m.find() ? m.group(1) : null;
                    m = FILE_NAME.matcher(header);
                    fileName = m.find() ? m.group(1) : null;
                }
            }
            if (fileName != null) {
                ticket.attachments.add(new Attachment(name, fileName, content));
            } else if (name != null) {
                ticket.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
