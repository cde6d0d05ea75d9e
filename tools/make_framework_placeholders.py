#!/usr/bin/env python3
"""Writes the blank placeholder images the framework screens ask for (run from the repository root).
Each image is one flat colour (transparent unless a colour is given), at the size the screen uses."""
import os, struct, zlib

BASE = "src/main/resources/res/framework/image/normal"
# path: (width, height, rgba)
CLEAR = (0, 0, 0, 0)
IMAGES = {
    "basic/background/background.png": (32, 32, (207, 224, 245, 255)),
    "basic/head/head.png": (64, 64, (169, 196, 232, 255)),
    "basic/logo/defaultAppIcon.png": (32, 32, (31, 78, 140, 255)),
    "basic/logo/logo.png": (200, 60, CLEAR),
    "basic/logo/launch_special.png": (200, 60, CLEAR),
    "basic/logo/productvideo.png": (520, 200, (238, 244, 251, 255)),
    "basic/dialog/information.png": (32, 32, CLEAR),
    "basic/dialog/ok.png": (32, 32, CLEAR),
    "basic/dialog/warning.png": (32, 32, CLEAR),
    "basic/widget/input_error.png": (16, 16, (228, 87, 46, 255)),
    "basic/widget/input_ok.png": (16, 16, (60, 141, 222, 255)),
    "basic/widget/input_tip.png": (16, 16, CLEAR),
    "basic/widget/listicon.png": (16, 16, CLEAR),
    "basic/widget/bigicon.png": (16, 16, CLEAR),
    "basic/widget/smallicon.png": (16, 16, CLEAR),
    "basic/widget/search_white.png": (16, 16, CLEAR),
    "basic/widget/email_enabled.png": (16, 16, CLEAR),
    "basic/widget/qq_enabled.png": (16, 16, CLEAR),
    "basic/widget/weibo_enabled.png": (16, 16, CLEAR),
    "basic/widget/arrow/right_enabled.png": (16, 16, CLEAR),
    "basic/toolbar/prev_enabled.png": (24, 24, CLEAR),
    "basic/toolbar/prev_disabled.png": (24, 24, CLEAR),
    "basic/toolbar/next_enabled.png": (24, 24, CLEAR),
    "basic/toolbar/next_disabled.png": (24, 24, CLEAR),
    "basic/toolbar/backparent_enabled.png": (24, 24, CLEAR),
    "basic/toolbar/backparent_disabled.png": (24, 24, CLEAR),
    "basic/toolbar/desktop_enabled.png": (24, 24, CLEAR),
    "basic/toolbar/saveasinfo_enabled.png": (24, 24, CLEAR),
    "basic/toolbar/saveasinfo_disabled.png": (24, 24, CLEAR),
    "basic/toolbar/down.png": (16, 16, CLEAR),
    "basic/filelist/notepad.png": (16, 16, CLEAR),
    "basic/anno/none_blue.png": (16, 16, CLEAR),
    "basic/editor/bestsize_enabled.png": (24, 24, CLEAR),
    "basic/editor/realsize_enabled.png": (24, 24, CLEAR),
    "basic/editor/rotate_enabled.png": (24, 24, CLEAR),
    "basic/editor/zoomin_enabled.png": (24, 24, CLEAR),
    "basic/editor/zoomout_enabled.png": (24, 24, CLEAR),
    "desktop/taskbar/keyboard.png": (32, 32, CLEAR),
    "desktop/taskbar/userfeed-orange.png": (32, 32, CLEAR),
    "desktop/taskbar/userfeed-lightgreen.png": (32, 32, CLEAR),
    "desktop/taskbar/info/notification.png": (32, 32, CLEAR),
    "desktop/taskbar/info/notification-pink.png": (32, 32, CLEAR),
    "desktop/taskbar/info/notification-red.png": (32, 32, CLEAR),
    "desktop/taskbar/info/empty_notification.png": (32, 32, CLEAR),
    "desktop/taskbar/info/email_notification.png": (32, 32, CLEAR),
}
for name in ("home", "startmenu", "mincydow"):
    for state in ("", "_hover", "_press"):
        IMAGES["desktop/taskbar/%s%s.png" % (name, state)] = (32, 32, CLEAR)
for state in ("", "_pressed", "_over", "_disable"):
    IMAGES["desktop/taskbar/info/close_bt%s.png" % state] = (16, 16, CLEAR)
# life-domain icons of the registration wizard: setNode/<translateBase64(name)>[_click].png
import base64
for name in ("工作事业", "学习成长", "家庭生活", "子女教育", "个人生活", "社会交往"):
    code = base64.b64encode(name.encode("utf-8")).decode() + "/"
    for ch in "+/=":
        code = code.replace(ch, "g")
    code = code.lower()
    IMAGES["setNode/%s.png" % code] = (48, 48, (169, 196, 232, 255))
    IMAGES["setNode/%s_click.png" % code] = (48, 48, (60, 141, 222, 255))
GIFS = {"basic/widget/checking.gif": (16, 16)}


def png(w, h, rgba):
    raw = b"".join(b"\x00" + bytes(rgba) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def gif(w, h):
    # one transparent frame: 2-colour table, LZW minimum code size 2, clear + end codes only
    head = b"GIF89a" + struct.pack("<HHBBB", w, h, 0x80, 0, 0) + b"\x00\x00\x00\xff\xff\xff"
    gce = b"\x21\xf9\x04\x01\x00\x00\x00\x00"
    desc = b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0)
    # every pixel index 0 (transparent); encode with clear codes to keep code size 3
    bits, nbits, out = 0, 0, bytearray()
    codes = []
    for i in range(w * h):
        if i % 2 == 0:
            codes.append(4)  # clear
        codes.append(0)
    codes.append(5)  # end
    for c in codes:
        bits |= c << nbits
        nbits += 3
        while nbits >= 8:
            out.append(bits & 0xff)
            bits >>= 8
            nbits -= 8
    if nbits:
        out.append(bits & 0xff)
    data = b""
    for i in range(0, len(out), 255):
        blk = bytes(out[i:i + 255])
        data += bytes([len(blk)]) + blk
    return head + gce + desc + b"\x02" + data + b"\x00" + b"\x3b"


for path, (w, h, rgba) in IMAGES.items():
    p = os.path.join(BASE, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, "wb").write(png(w, h, rgba))
for path, (w, h) in GIFS.items():
    p = os.path.join(BASE, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, "wb").write(gif(w, h))
