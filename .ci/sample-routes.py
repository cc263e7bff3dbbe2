#!/usr/bin/env python3
"""Writes the routing files of the sample guide from its readable network (sample_routes.txt).

usage: sample-routes.py SOURCE STREET_DIR METRO_DIR [MAP_PNG]

Street files (read by RouteSolver and StreetNames): coord_streets_node_dat.PNG holds each node's
latitude and longitude (two big-endian doubles); adj_streets_node_dat.PNG holds ints, slot node+1
giving where the node's -1-terminated neighbour list starts; streets_name_dat.PNG holds the street
key of each of those edges at the same index; name_to_nodes_dat.PNG gives, at slot key+1, where a
street's node list starts (-2 ends a piece, -1 the street). Metro files (read by MetroRouter and
MetroLines): coord_metro_node_dat.PNG holds a node a station and line (latitude, longitude, kind 1,
station key); adj_metro_node_dat.PNG, metro_way_name_dat.PNG (line number, -1 for a walk between
stations) and metro_way_direction_dat.PNG (station key of the line's end towards which the edge
runs) as for streets; station_lines_dat.PNG lists the lines of each node; metro_num_to_line.plist
names the lines. Both sets have one tile (tile bounds, tile index and the .plist with the counts).
MAP_PNG, when given, is the subway map: each line drawn through its stations in its colour.
"""
import struct
import sys
import zlib

LINE_COLOURS = [(0x18, 0xA3, 0xD6), (0xE2, 0x22, 0x2C), (0x1C, 0x4E, 0x9B), (0x00, 0x9A, 0x5E), (0x6C, 0x2A, 0x89)]


def ints(path, values):
    with open(path, "wb") as f:
        f.write(struct.pack(">%di" % len(values), *values))


def lists(count, neighbours, width):
    """The adjacency layout, width ints an edge: slot n+1 starts node n's list; each list ends with -1."""
    out = [[0] * (count + 1) for _ in range(width)]
    for n in range(count):
        out[0][n + 1] = len(out[0])
        for edge in neighbours[n]:
            for col, value in zip(out, edge):
                col.append(value)
        for col in out:
            col.append(-1)
    return out


def tile(prefix, directory, points, count):
    lats = [p[0] for p in points]
    lons = [p[1] for p in points]
    with open("%s/%s_tile_def_dat.PNG" % (directory, prefix), "wb") as f:
        f.write(struct.pack(">4d", min(lats) - 0.01, max(lats) + 0.01, min(lons) - 0.01, max(lons) + 0.01))
    ints("%s/tile_index_%s_dat.PNG" % (directory, prefix), [0, count])
    plist(directory + "/%s_tile_def.plist" % prefix, [("LAT_NB_TILES", "integer", 1), ("LON_NB_TILES", "integer", 1)])


def plist(path, entries):
    with open(path, "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict>\n')
        for key, kind, value in entries:
            f.write("<key>%s</key><%s>%s</%s>\n" % (key, kind, value, kind))
        f.write("</dict></plist>\n")


def draw_map(path, lines, size=480, margin=40):
    """The subway map as a PNG: the lines as thick strokes, the stations as dark squares."""
    pts = [p for _, _, stations in lines for _, p in stations]
    lat0, lat1 = min(p[0] for p in pts), max(p[0] for p in pts)
    lon0, lon1 = min(p[1] for p in pts), max(p[1] for p in pts)
    scale = (size - 2 * margin) / max(lat1 - lat0, lon1 - lon0)
    pixels = [[(255, 255, 255)] * size for _ in range(size)]

    def xy(p):
        return int(margin + (p[1] - lon0) * scale), int(size - margin - (p[0] - lat0) * scale)

    def dot(x, y, r, colour):
        for j in range(max(0, y - r), min(size, y + r + 1)):
            for i in range(max(0, x - r), min(size, x + r + 1)):
                pixels[j][i] = colour

    for n, (_, _, stations) in enumerate(lines):
        colour = LINE_COLOURS[n % len(LINE_COLOURS)]
        for a, b in zip(stations, stations[1:]):
            (x0, y0), (x1, y1) = xy(a[1]), xy(b[1])
            steps = max(abs(x1 - x0), abs(y1 - y0), 1)
            for t in range(steps + 1):
                dot(x0 + (x1 - x0) * t // steps, y0 + (y1 - y0) * t // steps, 3, colour)
    for _, _, stations in lines:
        for _, p in stations:
            dot(*xy(p), 5, (0x21, 0x21, 0x21))
    raw = b"".join(b"\0" + bytes(c for px in row for c in px) for row in pixels)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def point(text):
    lat, lon = text.split(",")
    return float(lat), float(lon)


def main(source, street_dir, metro_dir, map_png=None):
    streets, lines, transfers = [], [], []
    for raw in open(source, encoding="utf-8"):
        line = raw.split("#")[0].strip()
        if not line:
            continue
        head, _, rest = line.partition(":")
        words = head.split()
        if words[0] == "street":
            streets.append((int(words[1]), [point(p) for p in rest.split()]))
        elif words[0] == "line":
            stations = [(int(s.split("@")[0]), point(s.split("@")[1])) for s in rest.split()]
            lines.append((int(words[1]), words[2], stations))
        elif words[0] == "transfer":
            transfers.append([tuple(int(x) for x in w.split("/")) for w in words[1:3]])

    # streets: equal points are one node
    nodes, index = [], {}
    for _, pts in streets:
        for p in pts:
            if p not in index:
                index[p] = len(nodes)
                nodes.append(p)
    neighbours = [[] for _ in nodes]
    for key, pts in streets:
        for a, b in zip(pts, pts[1:]):
            neighbours[index[a]].append((index[b], key))
            neighbours[index[b]].append((index[a], key))
    with open(street_dir + "/coord_streets_node_dat.PNG", "wb") as f:
        for lat, lon in nodes:
            f.write(struct.pack(">2d", lat, lon))
    adjacency, names = lists(len(nodes), neighbours, 2)
    ints(street_dir + "/adj_streets_node_dat.PNG", adjacency)
    ints(street_dir + "/streets_name_dat.PNG", names)
    by_key = [0] * (max(k for k, _ in streets) + 2)
    for key, pts in streets:
        by_key[key + 1] = len(by_key)
        by_key.extend([index[p] for p in pts] + [-1])
    ints(street_dir + "/name_to_nodes_dat.PNG", by_key)
    tile("streets", street_dir, nodes, len(nodes))

    # metro: a node a station of a line
    stops, stop_index = [], {}
    for number, _, stations in lines:
        for key, p in stations:
            stop_index[(key, number)] = len(stops)
            stops.append((p, key, number))
    neighbours = [[] for _ in stops]
    for number, _, stations in lines:
        keys = [k for k, _ in stations]
        for a, b in zip(keys, keys[1:]):
            neighbours[stop_index[(a, number)]].append((stop_index[(b, number)], number, keys[-1]))
            neighbours[stop_index[(b, number)]].append((stop_index[(a, number)], number, keys[0]))
    for a, b in transfers:
        neighbours[stop_index[a]].append((stop_index[b], -1, -1))
        neighbours[stop_index[b]].append((stop_index[a], -1, -1))
    with open(metro_dir + "/coord_metro_node_dat.PNG", "wb") as f:
        for (lat, lon), key, _ in stops:
            f.write(struct.pack(">2d2i", lat, lon, 1, key))
    adjacency, ways, directions = lists(len(stops), neighbours, 3)
    ints(metro_dir + "/adj_metro_node_dat.PNG", adjacency)
    ints(metro_dir + "/metro_way_name_dat.PNG", ways)
    ints(metro_dir + "/metro_way_direction_dat.PNG", directions)
    ints(metro_dir + "/station_lines_dat.PNG", lists(len(stops), [[(number,)] for _, _, number in stops], 1)[0])
    tile("metro", metro_dir, [p for p, _, _ in stops], len(stops))
    plist(metro_dir + "/metro_num_to_line.plist", [(n, "string", name) for n, name, _ in lines])
    if map_png:
        draw_map(map_png, lines)


if __name__ == "__main__":
    main(*sys.argv[1:5])
