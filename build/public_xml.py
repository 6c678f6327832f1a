#!/usr/bin/env python3
"""Prints res/values/public.xml: every resource that a module R file names (com/module/*/R.java and
com/github/kittinunf/fuel/livedata/R.java) and that res/ defines, pinned at the id that R file gives it.
anim, attr and styleable stay unpinned: aapt always gives attr the type id 0x01, where those files put anim.
Usage: public_xml.py <java source root> <res folder>"""
import os, re, sys
import xml.etree.ElementTree as ET

java, res = sys.argv[1], sys.argv[2]
R_FILES = ["com/module/base/R.java", "com/module/view/R.java", "com/module/cloud/R.java",
           "com/module/wdb80/R.java", "com/github/kittinunf/fuel/livedata/R.java"]
SKIP = {"anim", "attr", "styleable"}

pinned = {}
for f in R_FILES:
    cls = None
    for line in open(os.path.join(java, f), encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            cls = m.group(1)
            continue
        m = re.search(r"(?:int\s+)?(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and cls and cls not in SKIP:
            pinned[(cls, m.group(1))] = int(m.group(2), 0)

defined = {}  # (type, R field name) -> resource name as res/ writes it
VALUE_TYPES = {"string-array": "array", "integer-array": "array", "array": "array", "declare-styleable": None,
               "attr": None, "item": None, "eat-comment": None, "skip": None, "public": None}
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        full = os.path.join(path, name)
        if kind == "values":
            if name == "public.xml":
                continue
            for e in ET.parse(full).getroot():
                t = e.tag
                if t == "item":
                    t = e.get("type")
                else:
                    t = VALUE_TYPES.get(t, t)
                if t and e.get("name"):
                    defined[(t, e.get("name").replace(".", "_"))] = e.get("name")
        else:
            base = name.split(".")[0]
            defined[(kind, base)] = base
            if name.endswith(".xml"):
                for m in re.finditer(r'@\+id/(\w+)', open(full, encoding="utf-8").read()):
                    defined[("id", m.group(1))] = m.group(1)

print('<?xml version="1.0" encoding="utf-8"?>')
print("<!-- Written by build/prepare.sh (build/public_xml.py) from the module R files: do not edit. -->")
print("<resources>")
for (t, field), value in sorted(pinned.items(), key=lambda kv: kv[1]):
    if (t, field) in defined:
        print('    <public type="%s" name="%s" id="0x%08x"/>' % (t, defined[(t, field)], value))
print("</resources>")
