/*
 * Runs one of three jobs chosen by kind. Kind 0 speed-tests each mirror URL on a small thread
 * pool, reorders the mirrors by the measured values and posts a kind 1 task carrying the same
 * token to the controller's mainHandler. Kind 1 starts the player on the first mirror and passes
 * the rest along, but only while the token still equals the controller's generation. Kind 2
 * forwards a channel connect to the host's dispatcher with its attributes, listener and token.
 */
package unnamed;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Speed-tests mirrors in parallel and starts the fastest first, falling back to the rest.
 */
public final class MirrorSpeedTask implements Runnable {
    /**
     * Selects the branch taken in run: 0 ranks mirrors, 1 starts playback, 2 connects a channel;
     * each constructor fixes it together with the meaning of the other fields.
     */
    public final byte kind;
    public final Object owner;
    public final Object payload;
    /**
     * Compared with the controller's generation in kind 1; in kind 2 it is passed straight to the
     * dispatcher's connect call.
     */
    public final int token;
    public final Object extra;
    public final Object callback;

    /**
     * @param request the source whose mirrors have been ordered
     * @param mirrors the mirrors, fastest first
     * @param token   generation token; nothing is started once playback has moved on
     */
    public MirrorSpeedTask(MirrorPlaybackController owner, int token, SourceRequest request, ArrayList mirrors, PlayState callback) {
        this.kind = 1;
        this.owner = owner;
        this.token = token;
        this.extra = request;
        this.payload = mirrors;
        this.callback = callback;
    }


    /**
     * Kind 2: payload holds a Pair of channel id (Integer) and MediaPeriodId, as unpacked in run.
     */
    public MirrorSpeedTask(ChannelHost host, Pair channel, Attributes attributes, ResultListener listener, int token) {
        this.kind = 2;
        this.owner = host;
        this.payload = channel;
        this.extra = attributes;
        this.callback = listener;
        this.token = token;
    }

    /**
     * Kind 0: mirrors must be Strings, since each is cast to String when handed to SpeedTestTask.
     */
    public MirrorSpeedTask(MirrorPlaybackController owner, ArrayList mirrors, SourceRequest request, int token, PlayState callback) {
        this.kind = 0;
        this.owner = owner;
        this.payload = mirrors;
        this.extra = request;
        this.token = token;
        this.callback = callback;
    }


    @Override
    public final void run() {
        PlayState callback;
        MirrorPlaybackController mirrorPlaybackController;
        int token;
        ArrayList mirrors;
        SourceRequest sourceRequest;
        switch (this.kind) {


            case 0 -> {

                mirrorPlaybackController = (MirrorPlaybackController) this.owner;
                mirrors = (ArrayList) this.payload;
                sourceRequest = (SourceRequest) this.extra;
                callback = (PlayState) this.callback;
                Map headers = sourceRequest.headers;
                ArrayList ordered;
                // Zero or one mirror needs no ranking, so the list is copied as is and no pool is
                // created.
                if (mirrors.size() < 2) {
                    ordered = new ArrayList(mirrors);
                } else {
                    // At most four threads; for example, ten mirrors get four workers and the
                    // other six tests wait in the pool's queue.
                    ExecutorService pool = Executors.newFixedThreadPool(Math.min(4, mirrors.size()), new NamedThreadFactory((byte) 0));
                    ArrayList futures = new ArrayList();
                    for (Object mirror : mirrors) {
                        futures.add(pool.submit(new SpeedTestTask((String) mirror, headers)));
                    }
                    double[] speeds = new double[mirrors.size()];
                    for (int i = 0; i < speeds.length; i++) {
                        try {
                            // Each six-second wait starts only when its own get begins, so a slow
                            // early mirror delays the reading of later results.
                            speeds[i] = (Double) ((Future) futures.get(i)).get(6000, TimeUnit.MILLISECONDS);
                        } catch (Exception ex) {
                            // Mirrors that fail or time out rank as -1.
                            speeds[i] = -1;
                        }
                    }
                    // Interrupts tests still running after their results were given up on, and
                    // stops the pool's threads.
                    pool.shutdownNow();
                    // Indices are sorted instead of mirrors so each speed stays tied to the mirror
                    // at the same position.
                    ArrayList order = new ArrayList();
                    for (int i = 0; i < mirrors.size(); i++) {
                        order.add(i);
                    }

                    // A -1 from a failed or timed-out test is compared like any other speed value.
                    order.sort(new SpeedComparator(speeds, (byte) 1));
                    ordered = new ArrayList();
                    Iterator iterator = order.iterator();
                    while (iterator.hasNext()) {
                        ordered.add(mirrors.get((Integer) iterator.next()));
                    }

                    Log.i("Velocast", "mirrors by speed (Mbit/s): " + Arrays.toString(Arrays.stream(speeds).mapToObj(new SpeedFormatter()).toArray()));
                }

                // Playback is started on the main handler's thread through a kind 1 task that
                // carries the original token, so a stale ranking can be dropped there.
                mirrorPlaybackController.mainHandler.post(new MirrorSpeedTask(mirrorPlaybackController, this.token, sourceRequest, ordered, callback));

            }
            case 1 -> {

                mirrorPlaybackController = (MirrorPlaybackController) this.owner;
                token = this.token;
                sourceRequest = (SourceRequest) this.extra;
                mirrors = (ArrayList) this.payload;
                callback = (PlayState) this.callback;
                // If generation has changed since this task was created, the ranked mirrors are
                // discarded and nothing starts.
                if (token == mirrorPlaybackController.generation) {
                    // The new request takes the first mirror as its address and the remainder as a
                    // subList view for fallback; headers are copied into a fresh HashMap.
                    mirrorPlaybackController.startPlayer(new SourceRequest(sourceRequest.name, (String) mirrors.get(0), sourceRequest.type, new HashMap(sourceRequest.headers), sourceRequest.preferredLanguage, mirrors.subList(1, mirrors.size())), callback);
                }

            }
            case 2 -> {

                ChannelHost codecNode = (ChannelHost) this.owner;
                Pair channelIdAndMediaPeriodId = (Pair) this.payload;
                Attributes attributes = (Attributes) this.extra;
                ResultListener deliveryListener = (ResultListener) this.callback;

                codecNode.manager.dispatcher.connect((Integer) channelIdAndMediaPeriodId.first, (MediaPeriodId) channelIdAndMediaPeriodId.second, attributes, deliveryListener, this.token);

            }
        }
    }

}
