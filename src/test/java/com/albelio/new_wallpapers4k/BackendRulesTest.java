/*
 * Tests ServerRepository and the ping use cases taken from the app's Koin graph, against the stub
 * backend, a throwaway loopback HTTP server and real host names. The repository test goes through
 * its outcomes in a fixed order (success, unknown path, null body, backend stopped, then offline),
 * and each later step relies on the state the earlier ones left. The server tests use localhost,
 * the machine's own name and a .invalid host, which can never resolve.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.DisplayMetrics;

import com.albelio.new_wallpapers4k.core.exception.Failure;
import com.albelio.new_wallpapers4k.core.functional.Either;
import com.albelio.new_wallpapers4k.core.interactor.UseCase;
import com.albelio.new_wallpapers4k.model.ExitMessage;
import com.albelio.new_wallpapers4k.model.Server;
import com.albelio.new_wallpapers4k.model.WallpapersResponse;
import com.eltevel.core.exception.NetworkConnectionException;
import com.eltevel.core.exception.PingException;
import com.eltevel.features.ping.GetFastestServer;
import com.eltevel.features.ping.PingProcessor;
import com.eltevel.features.serverdata.ServerRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.koin.core.context.GlobalContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.WallpaperBackend;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;

/** The rules that the start-up request and the fastest-server search rest on. */
public class BackendRulesTest extends AppTest {

    /**
     * Fetches from the Koin context that the app started the instance bound to this class, with no
     * qualifier and no parameters.
     */
    static <T> T koin(Class<T> type) {
        return GlobalContext.get().getKoin().get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }

    /**
     * execute delivers on the main thread, so waitFor pumps the main looper until the callback has
     * stored the Either; returning Unit satisfies the Kotlin function type.
     */
    static <T, P> Either<?, ?> run(UseCase<T, P> useCase, P params) {
        AtomicReference<Either<?, ?>> result = new AtomicReference<>();
        useCase.execute(either -> {
            result.set(either);
            return Unit.INSTANCE;
        }, params);
        waitFor("the use case", () -> result.get() != null);
        return result.get();
    }

    /**
     * A Server with only its address set; the assertions below compare these instances by identity
     * and use them as keys into getPings.
     */
    static Server server(String host) {
        Server server = new Server();
        server.adres = host;
        return server;
    }

    @Test
    public void theRepositoryTurnsEveryOutcomeIntoEither() throws Exception {
        ServerRepository repository = koin(ServerRepository.class);
        Either<Failure, WallpapersResponse> ok = repository.categoryWallpapers(WallpaperBackend.BASE + "tapety.php?kat=3");
        assertEquals(2, ((WallpapersResponse) ((Either.Right<?>) ok).getB()).newIds.length);

        // A path the backend doesn't serve must give ServerError with a null reason, while the
        // refused connection further down must give one with a reason.
        Either<Failure, WallpapersResponse> missing = repository.categoryWallpapers(WallpaperBackend.BASE + "missing.php");
        Failure notFound = (Failure) ((Either.Left<?>) missing).getA();
        assertTrue(notFound instanceof Failure.ServerError);
        assertNull(notFound.getReason());

        // A one-off server on a free loopback port that answers 200 with the JSON literal null;
        // exitMessages must turn that into an empty array, not a failure.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "null".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            Either<Failure, ExitMessage[]> none = repository.exitMessages("http://127.0.0.1:" + empty.getAddress().getPort() + "/polecane.php");
            assertEquals(0, ((ExitMessage[]) ((Either.Right<?>) none).getB()).length);
        } finally {
            // stop(0) ends the server at once, and the finally block runs it even when the
            // assertion fails.
            empty.stop(0);
        }

        // With the backend stopped, the same request can't connect, yet the network still counts
        // as online, so the result must be a ServerError with a reason rather than
        // NetworkConnection.
        backend.stop();
        Failure down = (Failure) ((Either.Left<?>) repository.categoryWallpapers(WallpaperBackend.BASE + "tapety.php?kat=3")).getA();
        assertTrue(down instanceof Failure.ServerError);
        assertNotNull(down.getReason());

        // Only with no active network must initialData fail with NetworkConnection.
        setOnline(false);
        Failure offline = (Failure) ((Either.Left<?>) repository.initialData(new DisplayMetrics())).getA();
        assertTrue(offline instanceof Failure.NetworkConnection);
    }

    @Test
    public void theFastestServerIsTheQuickestOfThoseThatAnswer() throws Exception {
        GetFastestServer getFastestServer = koin(GetFastestServer.class);
        Server unknown = server("no-such-host.invalid");
        Server local = server("localhost");
        Server named = server(WallpaperBackend.machineName());
        List<Server> servers = Arrays.asList(unknown, local, named);

        Server fastest = (Server) ((Either.Right<?>) run(getFastestServer, servers)).getB();
        // Either local name may win, since both point to this machine; the unresolvable host must
        // be skipped rather than fail the search.
        assertTrue(fastest == local || fastest == named);
        assertNull(getFastestServer.getPings().get(unknown));
        for (Server other : Arrays.asList(local, named)) {
            Double time = getFastestServer.getPings().get(other);
            // A reachable server may lack a time, but any time that was recorded must not beat the
            // winner's.
            assertTrue(time == null || getFastestServer.getPings().get(fastest) <= time);
        }

        // When no server answers, the result must be a PingError with exactly this reason.
        Failure none = (Failure) ((Either.Left<?>) run(getFastestServer, Arrays.asList(unknown))).getA();
        assertTrue(none instanceof Failure.PingError);
        assertEquals("Could not ping any server", none.getReason());
    }

    @Test
    public void pingReadsTheRoundTripFromPingsOutputAndFailsOtherwise() {
        PingProcessor ping = koin(PingProcessor.class);
        double time = ping.pingServer(server("localhost"));
        // The localhost round trip must lie strictly between 0 and 1000.
        assertTrue(time > 0 && time < 1000);
        try {
            ping.pingServer(server("no-such-host.invalid"));
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof PingException);
            assertTrue(expected.getMessage().startsWith("failed, exit = "));
        }
        // Offline, even localhost must fail with exactly NetworkConnectionException, not with a
        // PingException.
        setOnline(false);
        try {
            ping.pingServer(server("localhost"));
            fail();
        } catch (Exception expected) {
            assertSame(NetworkConnectionException.class, expected.getClass());
        }
    }
}
