/*
 * Sends tickets through FreshdeskClient to a local TicketServer. The server's base URL is stored
 * under "ticket_base_url" in the "main" preferences of the static AppContext.context. The server
 * records each ticket's form fields and Authorization header so that the test can read back what
 * was sent.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.main.common.context.AppContext;
import okhttp3.Credentials;
import standin.ticket.TicketServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreshdeskClientTest {
    private TicketServer server;

    @Before
    public void setUp() throws Exception {
        server = new TicketServer();
        server.start();
        // the setting read when the system property is absent
        AppContext.context = RuntimeEnvironment.getApplication();
        AppContext.context.getSharedPreferences("main", Context.MODE_PRIVATE).edit()
                .putString("ticket_base_url", server.getBaseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // AppContext.context is static, so it is cleared to keep this test's application out of
        // later tests.
        AppContext.context = null;
    }

    @Test
    public void aMissingAttachmentStopsTheTicketBeforeAnyRequest() {
        FreshdeskClient client = new FreshdeskClient("support", "key", "X");
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");

        // With an attachment list that holds a null and a file that does not exist, submitTicket
        // returns false and no ticket reaches the server.
        assertFalse(client.submitTicket("s", "d", "user@example.com", null, "user@example.com", Arrays.asList(null, missing)));
        assertEquals(0, server.tickets.size());

        assertTrue(client.submitTicket("s", "line 1\r\nline 2\nline 3", null, null, "someone", Collections.<File>emptyList()));
        assertEquals(1, server.tickets.size());
        // Each "\r\n" and "\n" in the description becomes "<br/>", and the name argument is sent
        // as the "name" field.
        assertEquals("line 1<br/>line 2<br/>line 3", server.tickets.get(0).fields.get("description"));
        assertEquals("someone", server.tickets.get(0).fields.get("name"));
        // the API key the client was given is the user name
        assertEquals(Credentials.basic("key", "X"), server.tickets.get(0).authorization);
    }
}
