#!/usr/bin/env python3
"""Swaps resource types 0x01 and 0x03 of package 0x7f in an APK made by aapt and in the R files.

Debian's aapt requires attr to be type 0x01, where unnamed/Resources2.java has anim at 0x01 and
attr at 0x03; public.xml pins the two with their types swapped, and this puts them back: in
resources.arsc (type chunks, type names, references, style keys) and in every compiled XML file
(attribute ids and references). Usage: swap_types.py APK R_SOURCE_DIR
"""
import os
import re
import struct
import sys
import zipfile

A, B = 0x01, 0x03


def swap_id(v):
    if v >> 24 == 0x7F and (v >> 16) & 0xFF in (A, B):
        return (v & 0xFF00FFFF) | ((B if (v >> 16) & 0xFF == A else A) << 16)
    return v


def swap_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def swap_type(buf, off):
    # a chunk's type id byte, as the type byte of an id of package 0x7f
    buf[off] = swap_id(0x7F000000 | buf[off] << 16) >> 16 & 0xFF


def swap_value(buf, off):
    # Res_value: size(2) res0(1) dataType(1) data(4); references and attributes carry ids
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        swap_u32(buf, off + 4)


def swap_string_pool(buf, off, i, j):
    count = struct.unpack_from('<I', buf, off + 8)[0]
    if max(i, j) < count:
        base = off + struct.unpack_from('<H', buf, off + 2)[0]
        a, b = struct.unpack_from('<I', buf, base + 4 * i)[0], struct.unpack_from('<I', buf, base + 4 * j)[0]
        struct.pack_into('<I', buf, base + 4 * i, b)
        struct.pack_into('<I', buf, base + 4 * j, a)


def patch_type(buf, off):
    header_size = struct.unpack_from('<H', buf, off + 2)[0]
    count, entries_start = struct.unpack_from('<II', buf, off + 12)
    flags = buf[off + 9]
    swap_type(buf, off + 8)
    offsets = off + header_size
    for n in range(count):
        if flags & 0x01:  # sparse: index(2) offset(2) / 4
            entry = struct.unpack_from('<H', buf, offsets + 4 * n + 2)[0] * 4
        else:
            entry = struct.unpack_from('<I', buf, offsets + 4 * n)[0]
            if entry == 0xFFFFFFFF:
                continue
        e = off + entries_start + entry
        size, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:  # complex: parent(4) count(4) then name(4) + Res_value(8)
            swap_u32(buf, e + 8)
            n_maps = struct.unpack_from('<I', buf, e + 12)[0]
            m = e + size
            for _ in range(n_maps):
                swap_u32(buf, m)
                swap_value(buf, m + 4)
                m += 12
        else:
            swap_value(buf, e + size)


def patch_arsc(buf):
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:
            pkg_id = struct.unpack_from('<I', buf, pos + 8)[0]
            type_strings = struct.unpack_from('<I', buf, pos + 268)[0]
            if pkg_id == 0x7F:
                swap_string_pool(buf, pos + type_strings, A - 1, B - 1)
            p = pos + hsize
            while p < pos + csize:
                t, h, s = struct.unpack_from('<HHI', buf, p)
                if pkg_id == 0x7F and t == 0x0202:
                    swap_type(buf, p + 8)
                elif pkg_id == 0x7F and t == 0x0201:
                    patch_type(buf, p)
                p += s
        pos += csize


def patch_xml(buf):
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map: attribute ids
            for o in range(pos + hsize, pos + csize, 4):
                swap_u32(buf, o)
        elif ctype == 0x0102:  # start element: attributes with typed values
            ext = pos + hsize
            start, size, count = struct.unpack_from('<HHH', buf, ext + 8)
            for n in range(count):
                swap_value(buf, ext + start + n * size + 12)
        pos += csize


def main(apk, r_dir):
    with zipfile.ZipFile(apk) as z:
        items = [(info, z.read(info.filename)) for info in z.infolist()]
    with zipfile.ZipFile(apk + '.tmp', 'w') as out:
        for info, data in items:
            if info.filename == 'resources.arsc':
                data = bytearray(data)
                patch_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                data = bytearray(data)
                patch_xml(data)
            out.writestr(info, bytes(data))
    os.replace(apk + '.tmp', apk)
    for root, _, files in os.walk(r_dir):
        for name in files:
            if name == 'R.java':
                path = os.path.join(root, name)
                text = open(path).read()
                text = re.sub(r'0x7f0[13][0-9a-f]{4}', lambda m: '0x%08x' % swap_id(int(m.group(0), 16)), text)
                open(path, 'w').write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
