# Stand-in for the VPN servers' hosts, which can't be had here and whose distance no loopback
# address has: a TUN device, standin0 (10.77.0.1/24), whose hosts are the server addresses of the
# data file given as JSON in the first argument. Each answers an ICMP echo request (the ping of
# InetAddress.isReachable) after the round_trip_ms that the file gives it. Needs root; ends when
# its standard input closes, so it goes with the JVM that started it (standin.api.FarHosts).
import fcntl, heapq, json, os, select, struct, subprocess, sys, time

TUNSETIFF, IFF_TUN, IFF_NO_PI = 0x400454ca, 0x0001, 0x1000


def checksum(data):
    if len(data) % 2:
        data += b"\0"
    total = sum(struct.unpack("!%dH" % (len(data) // 2), data))
    while total >> 16:
        total = (total & 0xffff) + (total >> 16)
    return ~total & 0xffff


def echo_reply(packet):
    """The echo reply to an IPv4 ICMP echo request, None for any other packet."""
    ihl = (packet[0] & 0x0f) * 4
    if packet[0] >> 4 != 4 or packet[9] != 1 or packet[ihl] != 8:
        return None
    header = bytearray(packet[:ihl])
    header[12:16], header[16:20] = packet[16:20], packet[12:16]
    header[10:12] = b"\0\0"
    header[10:12] = struct.pack("!H", checksum(bytes(header)))
    icmp = bytearray(packet[ihl:])
    icmp[0], icmp[2:4] = 0, b"\0\0"
    icmp[2:4] = struct.pack("!H", checksum(bytes(icmp)))
    return bytes(header + icmp)


servers = json.loads(sys.argv[1])["server_info_items"]
delays = {bytes(map(int, s["server_address"].split("."))): s["round_trip_ms"] / 1000.0 for s in servers}
tun = os.open("/dev/net/tun", os.O_RDWR)
fcntl.ioctl(tun, TUNSETIFF, struct.pack("16sH", b"standin0", IFF_TUN | IFF_NO_PI))
subprocess.check_call(["ip", "addr", "add", "10.77.0.1/24", "dev", "standin0"])
subprocess.check_call(["ip", "link", "set", "standin0", "up"])
print("ready", flush=True)
due = []
while True:
    timeout = max(0.0, due[0][0] - time.monotonic()) if due else None
    readable = select.select([tun, sys.stdin], [], [], timeout)[0]
    if sys.stdin in readable and not sys.stdin.readline():
        break
    if tun in readable:
        packet = os.read(tun, 65535)
        reply = echo_reply(packet) if packet[16:20] in delays else None
        if reply:
            heapq.heappush(due, (time.monotonic() + delays[packet[16:20]], reply))
    while due and due[0][0] <= time.monotonic():
        os.write(tun, heapq.heappop(due)[1])
