// Stand-in for the clinic's PHP backend, which can't be had here: the app's forms (insert.php, Login.php, Chat.php,
// GETREQUESTES.php, SendMassege.php, Update.php, Request.php) answered from state kept in memory, on 127.0.0.1:443 over
// https, with the key pair named by javax.net.ssl.keyStore. Arguments: the admins' e-mails.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLContext;

public class ClinicServer {
    /** A chat room or a booking request: its owner's messages and the admin's, and what each side has loaded. */
    static class Conversation {
        final int id;
        final Account owner;
        final String made = LocalDate.now().toString();
        final List<String[]> messages = new ArrayList<>();
        String date, details;
        int ownerLoaded, adminLoaded;

        Conversation(int id, Account owner) {
            this.id = id;
            this.owner = owner;
        }

        int unread(boolean admin) {
            int count = 0;
            for (int i = admin ? adminLoaded : ownerLoaded; i < messages.size(); i++) {
                if (admin != messages.get(i)[1].equals("Admin")) count++;
            }
            return count;
        }

        void loaded(String who) {
            if (who.equals("Admin")) adminLoaded = messages.size();
            else ownerLoaded = messages.size();
        }
    }

    static class Account {
        final String phone, email, role;
        String token;
        Conversation room;

        Account(String phone, String email, String token, String role) {
            this.phone = phone;
            this.email = email;
            this.token = token;
            this.role = role;
        }
    }

    private final Set<String> admins = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Conversation> rooms = new ArrayList<>();
    private final List<Conversation> requests = new ArrayList<>();
    private final String[] services = new String[13];
    private final SecureRandom random = new SecureRandom();

    public ClinicServer(String... admins) {
        this.admins.addAll(Arrays.asList(admins));
        for (int i = 0; i < services.length; i++) services[i] = "Service " + (i + 1);
    }

    public static void main(String[] args) throws Exception {
        start(args);
        System.out.println("Clinic backend stand-in on 127.0.0.1:443, admins " + Arrays.toString(args));
    }

    /** Serves the given admins' clinic on 127.0.0.1:443 over https. */
    public static ClinicServer start(String... admins) throws Exception {
        ClinicServer clinic = new ClinicServer(admins);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/", clinic::serve);
        https.start();
        return clinic;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1), form).getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply to one form posted to the given PHP file. */
    synchronized String answer(String file, Map<String, String> form) {
        String method = form.getOrDefault("Method", "");
        switch (file + " " + method) {
            case "insert.php Insert": {
                if (missing(form, "Email", "Phone", "token", "User")) return "Error";
                if (accounts.containsKey(form.get("Phone"))) return "THISIN";
                Account account = new Account(form.get("Phone"), form.get("Email"), form.get("token"), form.get("User"));
                account.room = new Conversation(rooms.size() + 1, account);
                rooms.add(account.room);
                accounts.put(account.phone, account);
                return "OK";
            }
            case "insert.php SendMessage": {
                Account account = accounts.get(form.get("Phone"));
                if (account == null) return "Error";
                String code = String.format("%04d", random.nextInt(10000));
                System.out.println("SMS to " + account.phone + ": " + code);
                return code;
            }
            case "insert.php UpdateToken": {
                Account account = accounts.get(form.get("Phone"));
                if (account == null || missing(form, "token")) return "Error";
                account.token = form.get("token");
                return "OK";
            }
            case "insert.php InsertAdmin":
            case "Login.php ":
                return admin(form.get("Email"));
            case "Chat.php NotiNum": {
                Account account = accounts.get(form.get("phone"));
                return account == null ? "No" : account.room.unread(false) + "," + account.room.id;
            }
            case "Chat.php ChatRoom": {
                Conversation room = find(rooms, form.get("ID"));
                if (room == null || missing(form, "WHO")) return "Error";
                List<String> rows = new ArrayList<>();
                for (String[] message : room.messages) rows.add(object("message", message[0], "WHO", message[1]));
                room.loaded(form.get("WHO"));
                return "{\"ServerResponse\":" + rows + "}";
            }
            case "Chat.php SendMassege":
                return append(find(rooms, form.get("ID")), form);
            case "SendMassege.php SendMassege":
                return append(find(requests, form.get("ID")), form);
            case "GETREQUESTES.php GETChat": {
                List<String> rows = new ArrayList<>();
                for (Conversation room : rooms) {
                    if (room.owner.role.equals(form.get("User"))) rows.add(object("ID", room.id, "DateMadeIn", room.made,
                            "DoneBy", room.owner.phone, "AdminNotification", room.unread(true)));
                }
                return "{\"ServerResponse\":" + rows + "}";
            }
            case "GETREQUESTES.php GETUserRequest": {
                List<String> rows = new ArrayList<>();
                for (Conversation request : requests) {
                    if (request.owner.phone.equals(form.get("Phone"))) rows.add(object("ID", request.id,
                            "DateMadeIn", request.made, "MessageNum", request.unread(false)));
                }
                return "{\"ServerResponse\":" + rows + "}";
            }
            case "GETREQUESTES.php GETAdminRequest": {
                List<String> rows = new ArrayList<>();
                for (Conversation request : requests) {
                    if (request.owner.role.equals(form.get("User"))) rows.add(object("ID", request.id,
                            "DateMadeIn", request.made, "DoneBy", request.owner.phone,
                            "AdminNotification", request.unread(true)));
                }
                return "{\"ServerResponse\":" + rows + "}";
            }
            case "GETREQUESTES.php GetDetails": {
                Conversation request = find(requests, form.get("ID"));
                if (request == null || missing(form, "User")) return "Error";
                List<String> wanted = new ArrayList<>(), messages = new ArrayList<>();
                for (String service : request.details.split("\\$")) {
                    if (service.isEmpty()) continue;
                    wanted.add(object("Services", services[Integer.parseInt(service) - 1]));
                }
                for (String[] message : request.messages) messages.add(object("Message", message[0], "WHO", message[1]));
                request.loaded(form.get("User"));
                return "{\"ServerResponse\":" + wanted + ",\"Date\":[" + object("Date", request.date)
                        + "],\"Messages\":" + messages + "}";
            }
            case "Request.php Send": {
                Account account = accounts.get(form.get("Phone"));
                if (account == null || missing(form, "Date", "details", "User")) return "Error";
                Conversation request = new Conversation(requests.size() + 1, account);
                request.date = form.get("Date");
                request.details = form.get("details");
                requests.add(request);
                return "OK";
            }
            case "Update.php ": {
                String id = form.getOrDefault("ID", "");
                if (!id.matches("1[0-3]|[1-9]") || missing(form, "DATA")) return "Error";
                services[Integer.parseInt(id) - 1] = form.get("DATA");
                return "OK";
            }
            default:
                return "Error";
        }
    }

    private String admin(String email) {
        return email != null && admins.contains(email) ? "OK" : "No";
    }

    private String append(Conversation thread, Map<String, String> form) {
        if (thread == null || missing(form, "Message", "WHO")) return "Error";
        thread.messages.add(new String[]{form.get("Message"), form.get("WHO")});
        return "OK";
    }

    private static Conversation find(List<Conversation> threads, String id) {
        for (Conversation thread : threads) {
            if (String.valueOf(thread.id).equals(id)) return thread;
        }
        return null;
    }

    private static boolean missing(Map<String, String> form, String... fields) {
        for (String field : fields) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) return true;
        }
        return false;
    }

    /** A JSON object of the given names and values; numbers stay numbers. */
    private static String object(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) json.append(',');
            json.append(quote(pairs[i].toString())).append(':');
            json.append(pairs[i + 1] instanceof Integer ? pairs[i + 1].toString() : quote(String.valueOf(pairs[i + 1])));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }
}
