#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied, puts their classes into the build and compiles the app's
resources together with theirs through Debian's aapt2: R for the app and for every library, a resource apk and the
com/android/tools/test_config.properties through which Robolectric finds them;
the classes of the AARs that only the tests use go into the test classes.

Usage: android_res.py <target dir>
"""
import os
import re
import subprocess
import sys
import zipfile

AAPT2 = "/usr/lib/android-sdk/build-tools/debian/aapt2"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "vpn.flatvpn.proxy.unblock.free"

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
compiled = os.path.join(target, "aapt2")
os.makedirs(classes, exist_ok=True)
os.makedirs(compiled, exist_ok=True)

# Jetifier, as the Android build does for an AndroidX app: classes built against the old support library
# (MaterialEditText extends its AppCompatEditText) are moved onto the AndroidX classes of the same names
JETIFIER = {b"android/support/v7/widget/": b"androidx/appcompat/widget/", b"android/support/annotation/": b"androidx/annotation/"}
CONSTANT_SIZES = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}


def jetify(data):
    out, i, index, count = bytearray(data[:10]), 10, 1, int.from_bytes(data[8:10], "big")
    while index < count:
        tag = data[i]
        if tag == 1:
            end = i + 3 + int.from_bytes(data[i + 1:i + 3], "big")
            text = data[i + 3:end]
            for old, new in JETIFIER.items():
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
        else:
            end = i + CONSTANT_SIZES[tag]
            out += data[i:end]
        index, i = index + (2 if tag in (5, 6) else 1), end
    return bytes(out + data[i:])


packages = []
flats = []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(aars, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        aar.extractall(out)
    jar = os.path.join(out, "classes.jar")
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as j:
            # the WireGuard library's GoBackend needs its native library: a stand-in in stubs/ takes its place
            j.extractall(classes, [n for n in j.namelist() if not n.startswith("com/wireguard/android/backend/GoBackend")])
            for n in j.namelist():
                if n.endswith(".class") and any(old in j.read(n) for old in JETIFIER):
                    with open(os.path.join(classes, n), "wb") as f:
                        f.write(jetify(j.read(n)))
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        flat = os.path.join(compiled, name[:-4] + ".zip")
        subprocess.run([AAPT2, "compile", "--dir", res, "-o", flat], check=True)
        flats.append(flat)

# the AARs that only the tests use (Robolectric's androidx.test): their classes into the test classes
test_aars = os.path.join(target, "test-aars")
for name in sorted(os.listdir(test_aars)):
    if name.endswith(".aar") and not os.path.exists(os.path.join(aars, name)):
        with zipfile.ZipFile(os.path.join(test_aars, name)) as aar, aar.open("classes.jar") as jar:
            with zipfile.ZipFile(jar) as j:
                j.extractall(os.path.join(target, "test-classes"))

app_flat = os.path.join(compiled, "app.zip")
subprocess.run([AAPT2, "compile", "--dir", os.path.join(root, "src/main/res"), "-o", app_flat], check=True)

manifest = os.path.join(root, "src/main/AndroidManifest.xml")
apk = os.path.join(target, "resources.apk")
command = [AAPT2, "link", "-o", apk, "-I", FRAMEWORK, "--manifest", manifest, "--auto-add-overlay",
           "--java", os.path.join(target, "generated-sources/r"),
           "--stable-ids", os.path.join(root, "src/main/stable-ids.txt")]
if packages:
    command += ["--extra-packages", ":".join(p for p in packages if p != PACKAGE)]
for flat in flats:
    command += ["-R", flat]
command += ["-R", app_flat]
subprocess.run(command, check=True)

config = os.path.join(classes, "com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
            % (apk, manifest, PACKAGE))
