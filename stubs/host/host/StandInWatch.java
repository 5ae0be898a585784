package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the smart watch, living in the Robolectric process. It advertises (scan record with
 * manufacturer data FF FA FA), accepts GATT connections with service ffa1 (write ffa2, notify ffa3)
 * and the update service fe59 (buttonless 8ec90003), and answers every frame the app writes with
 * the notification the app waits for, computed from what it holds: its clock, binding, profile,
 * alarms and settings, battery, and the step/sleep/heart-rate records of its data file (system
 * property {@value #DATA_PROPERTY}, default {@value #DEFAULT_DATA}). Frame layouts: the comment at
 * the top of src/main/assets/protocol.html. The firmware transfer itself is not rebuilt: after the
 * buttonless 01 write it answers 20 01 01, drops the link and advertises as "DfuTarg".
 */
public final class StandInWatch {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    public static final String DATA_PROPERTY = "watch.data";
    public static final String DEFAULT_DATA = "stubs/host/watch-data.txt";
    static final UUID SERVICE = uuid16("ffa1");
    static final UUID WRITE = uuid16("ffa2");
    static final UUID NOTIFY = uuid16("ffa3");
    static final UUID DFU_SERVICE = uuid16("fe59");
    static final UUID BUTTONLESS = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");
    private static final UUID CCCD = uuid16("2902");
    private static final int[] VERSION = {1, 0, 0, 1, 0, 2, 0, 3}; // device 1.0, firmware 01.02.03
    private static final int END = 0xF4;
    private static final Map<String, StandInWatch> WATCHES = new LinkedHashMap<>();

    private final String address;
    private final String name;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Map<Integer, int[]> settings = new HashMap<>();
    private final Map<Integer, String> notice = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyChar;
    private BluetoothGattCharacteristic buttonless;
    private long clockOffset;
    private int battery = 80;
    private String boundCode;
    private boolean advertising = true;

    private StandInWatch(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /**
     * The one watch of the run (replacing any earlier one): at this address, findable and
     * connectable, holding the data file the run names. Call on the main (test) thread.
     */
    public static StandInWatch install(String address) {
        reset();
        StandInWatch w = new StandInWatch(address, "Lanrenor");
        w.load(Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
        return w.register();
    }

    /** A watch left in its bootloader by an interrupted firmware update: it advertises only as "DfuTarg" at the next address. */
    public StandInWatch stayInBootloader() {
        advertising = false;
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xff;
        new StandInWatch(address.substring(0, address.length() - 2) + String.format("%02X", last), "DfuTarg").register();
        return this;
    }

    /** Forgets the installed watch (a test that installs none and scans should call this first). */
    public static synchronized void reset() {
        WATCHES.clear();
    }

    static synchronized StandInWatch at(String address) {
        return WATCHES.get(address);
    }

    static synchronized void advertiseAll(BluetoothAdapter.LeScanCallback cb) {
        for (StandInWatch w : WATCHES.values()) {
            if (w.advertising) {
                w.main.post(() -> cb.onLeScan(w.device, -50, w.scanRecord()));
            }
        }
    }

    public String address() {
        return address;
    }

    /**
     * Takes battery, binding and records from a data file (format: stubs/host/watch-data.txt); days
     * given as offsets count from the watch's date when the file is loaded.
     */
    public StandInWatch load(Path file) {
        records.clear();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] t = line.trim().split("\\s+");
                if (t[0].isEmpty() || t[0].startsWith("#")) {
                    continue;
                }
                if (t[0].equals("battery")) {
                    battery = Integer.parseInt(t[1]);
                } else if (t[0].equals("bound")) {
                    boundCode = t[1];
                } else {
                    LocalDate day = t[1].matches("[+-]?\\d+") ? now().toLocalDate().plusDays(Integer.parseInt(t[1]))
                            : LocalDate.parse(t[1]);
                    LocalDateTime at = LocalDateTime.of(day, LocalTime.parse(t[2]));
                    int[] v = new int[t.length - 3];
                    for (int i = 0; i < v.length; i++) {
                        v[i] = Integer.parseInt(t[i + 3]);
                    }
                    int repeat = t[0].equals("sleep") && v.length > 1 ? v[1] : 1;
                    for (int i = 0; i < repeat; i++) {
                        records.add(new Record(t[0], at.plusMinutes(10L * i), v));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        records.sort(Comparator.comparing(r -> r.at));
        return this;
    }

    /** The watch tells the app the user rejected the incoming call (the app then ends it). */
    public void rejectCall() {
        reply(0xAB, 0, 0, 0xCD);
    }

    /** The last settings frame of this command the watch got: the payload bytes after the command byte. */
    public int[] setting(int cmd) {
        return settings.get(cmd);
    }

    /** Text of the pushed notification's item (1 source, 2 user, 3 content); null when none came. */
    public String notice(int item) {
        return notice.get(item);
    }

    private StandInWatch register() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        if (!name.equals("DfuTarg")) {
            shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        }
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(scanRecord()), -50, SystemClock.elapsedRealtimeNanos()));
        synchronized (StandInWatch.class) {
            WATCHES.put(address, this);
        }
        return this;
    }

    private byte[] scanRecord() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[62];
        byte[] head = name.equals("DfuTarg") ? new byte[] {2, 0x01, 0x06}
                : new byte[] {2, 0x01, 0x06, 5, (byte) 0xff, (byte) 0xfa, (byte) 0xfa, 0x01, 0x02};
        System.arraycopy(head, 0, r, 0, head.length);
        r[head.length] = (byte) (n.length + 1);
        r[head.length + 1] = 0x09; // complete local name
        System.arraycopy(n, 0, r, head.length + 2, n.length);
        return r;
    }

    // Runs inside connectGatt, before it returns to the app.
    private void onNewGatt(BluetoothGatt g) {
        if (!advertising) {
            return; // in its bootloader: the application at this address does not answer
        }
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyChar = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(notifyChar);
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        buttonless = characteristic(BUTTONLESS, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        dfu.addCharacteristic(buttonless);
        sg.addDiscoverableService(service);
        sg.addDiscoverableService(dfu);
        sg.allowCharacteristicNotification(notifyChar);
        sg.allowCharacteristicNotification(buttonless);
        main.post(() -> sg.notifyConnection(address));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Every successful app write; frames may arrive split over several writes. */
    void onWrite(UUID uuid, byte[] value) {
        if (BUTTONLESS.equals(uuid) && value.length == 1 && value[0] == 1) {
            enterDfu();
        } else if (WRITE.equals(uuid)) {
            incoming.write(value, 0, value.length);
            byte[] b = incoming.toByteArray();
            int at = 0;
            while (at < b.length) {
                if (b[at] != 0x66) {
                    at++; // not a frame start: dropped
                    continue;
                }
                if (at + 1 >= b.length || at + 3 + (b[at + 1] & 0xff) > b.length) {
                    break; // the rest comes with the next write
                }
                int[] payload = new int[b[at + 1] & 0xff];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = b[at + 2 + i] & 0xff;
                }
                at += payload.length + 3;
                if (payload.length > 0) {
                    handle(payload);
                }
            }
            incoming.reset();
            incoming.write(b, at, b.length - at);
        }
    }

    private void handle(int[] payload) {
        int cmd = payload[0];
        settings.put(cmd, Arrays.copyOfRange(payload, 1, payload.length));
        switch (cmd) {
            case 0xA1: {
                String code = text(payload, 2);
                int result = boundCode == null ? 0 : boundCode.equals(code) ? 1 : 2;
                if (result == 0) {
                    boundCode = code;
                }
                int[] r = new int[16];
                r[0] = 0xA1;
                r[1] = result;
                System.arraycopy(VERSION, 0, r, 2, VERSION.length);
                String[] mac = address.split(":");
                for (int i = 0; i < 6; i++) {
                    r[10 + i] = Integer.parseInt(mac[i], 16);
                }
                reply(r);
                break;
            }
            case 0xA2:
                reply(0xA2, boundCode == null || boundCode.equals(text(payload, 1)) ? 0 : 1);
                break;
            case 0xA3:
                boundCode = null;
                reply(0xA3, 0);
                break;
            case 0xA5:
                clockOffset = LocalDateTime.of(payload[2] << 8 | payload[3], payload[4], payload[5], payload[6], payload[7], payload[8])
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
                reply(0xA5, 0);
                break;
            case 0xAB:
                push(payload);
                break;
            case 0xAC:
                reply(0xAC, battery >= 30 ? 1 : 0);
                break;
            case 0xC1:
                display();
                break;
            case 0xC2:
            case 0xC3:
                for (Record r : records) {
                    if (!r.cleared && r.stream() == cmd && !r.at.isAfter(now())) {
                        reply(r.packet());
                    }
                }
                reply(cmd, END);
                break;
            case 0xCD:
                for (Record r : records) {
                    if (payload.length > 1 && r.stream() == payload[1] && !r.at.isAfter(now())) {
                        r.cleared = true;
                    }
                }
                reply(0xCD, payload.length > 1 ? payload[1] : 0);
                break;
            default: // A4, A6 profile, A7 weather, A8 alarms, A9 sedentary, AA reminders, D3 heart rate
                reply(cmd, 0);
        }
    }

    // AB: item 0 announces a notification, items 1..3 bring its texts; hite 1 = the call ended.
    private void push(int[] payload) {
        int hite = payload[1], item = payload[3];
        if (hite == 1) {
            return;
        }
        if (item == 0) {
            notice.clear();
        } else {
            StringBuilder s = new StringBuilder(payload[4] == 0 ? "" : notice.getOrDefault(item, ""));
            for (int i = 6; i + 1 < payload.length; i += 2) {
                s.append((char) (payload[i] << 8 | payload[i + 1]));
            }
            notice.put(item, s.toString());
        }
        if (item == 0 || payload[5] == 1 && item < 3) {
            reply(0xAB, hite, payload[2], item + 1);
        }
    }

    private void display() {
        LocalDateTime now = now();
        int steps = 0;
        for (Record r : records) {
            if (r.kind.equals("steps") && r.at.toLocalDate().equals(now.toLocalDate()) && !r.at.isAfter(now)) {
                steps += r.v[0];
            }
        }
        int[] profile = settings.getOrDefault(0xA6, new int[] {1, 30, 170, 60, 60});
        int metres = steps * profile[4] / 100;
        int kcal = (int) Math.round(metres / 1000.0 * profile[3] * 1.036);
        reply(0xC1, now.getYear() >> 8, now.getYear() & 0xff, now.getMonthValue(), now.getDayOfMonth(), now.getHour(),
                now.getMinute(), now.getSecond(), steps >> 16 & 0xff, steps >> 8 & 0xff, steps & 0xff, battery,
                kcal >> 8 & 0xff, kcal & 0xff, metres >> 16 & 0xff, metres >> 8 & 0xff, metres & 0xff);
    }

    private void enterDfu() {
        send(buttonless, new byte[] {0x20, 0x01, 0x01});
        stayInBootloader();
        BluetoothGatt g = gatt;
        main.post(() -> shadowOf(g).notifyDisconnection(address));
    }

    /** Notifies 66, 0x80 | length, payload, checksum on ffa3. */
    private void reply(int... payload) {
        byte[] out = new byte[payload.length + 3];
        out[0] = 0x66;
        out[1] = (byte) (0x80 | payload.length);
        int sum = 0x66 + (0x80 | payload.length);
        for (int i = 0; i < payload.length; i++) {
            out[i + 2] = (byte) payload[i];
            sum += payload[i] & 0xff;
        }
        out[out.length - 1] = (byte) sum;
        send(notifyChar, out);
    }

    // As the framework delivers a notification: setValue, then the callback, on the main looper.
    private void send(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGatt g = gatt;
        main.post(() -> {
            c.setValue(value);
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, c, value.clone());
        });
    }

    private LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffset), ZoneId.systemDefault());
    }

    private static String text(int[] payload, int from) {
        byte[] b = new byte[payload.length - from];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) payload[from + i];
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private static UUID uuid16(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /** One line of the data file (sleep lines already expanded into 10-minute records). */
    private static final class Record {
        final String kind;
        final LocalDateTime at;
        final int[] v;
        boolean cleared;

        Record(String kind, LocalDateTime at, int[] v) {
            this.kind = kind;
            this.at = at;
            this.v = v;
        }

        int stream() {
            return kind.equals("heart") ? 0xC3 : 0xC2;
        }

        int[] packet() {
            int[] head = {stream(), kind.equals("steps") ? 0 : kind.equals("sleep") ? 1 : 2, at.getYear() >> 8,
                    at.getYear() & 0xff, at.getMonthValue(), at.getDayOfMonth(), at.getHour(), at.getMinute()};
            int[] tail = kind.equals("steps") ? new int[] {v[0] >> 8 & 0xff, v[0] & 0xff, v.length > 1 ? v[1] : 0}
                    : kind.equals("sleep") ? new int[] {v[0]} : new int[] {v[0], v[1], v[2]};
            int[] p = Arrays.copyOf(head, head.length + tail.length);
            System.arraycopy(tail, 0, p, head.length, tail.length);
            return p;
        }
    }
}
