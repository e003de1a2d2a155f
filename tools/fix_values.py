"""Rewrites the libraries' values files into the forms that Debian's aapt 1 reads.

Arguments: the folder to write the missing attribute definitions to, then the res/ folders.
<id name="x"/> becomes <item name="x" type="id"/>; an attribute listed twice in one
declare-styleable is kept once; an android: attribute is named without a format; and an
attribute that a declare-styleable names but no library defines gets a plain definition,
as aapt 2 would make it."""
import glob
import os
import re
import sys

ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)


def dedupe(match):
    seen = set()
    out = []
    for attr in ATTR.finditer(match.group(2)):
        name = re.search(r'name="([^"]+)"', attr.group(1)).group(1)
        if name not in seen:
            seen.add(name)
            out.append(attr.group(0))
    return match.group(1) + "".join(out) + match.group(3)


defined, named = set(), set()
out_dir, res_dirs = sys.argv[1], sys.argv[2:]
for res in res_dirs:
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
        fixed = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', dedupe, fixed,
                       flags=re.S)
        if fixed != text:
            open(path, "w", encoding="utf-8").write(fixed)
        for attr in ATTR.finditer(fixed):
            name = re.search(r'name="([^"]+)"', attr.group(1)).group(1)
            if "format=" in attr.group(1) or attr.group(3):
                defined.add(name)
            else:
                named.add(name)

missing = sorted(n for n in named - defined if not n.startswith("android:"))
os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "attrs.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in missing:
        f.write('    <attr name="%s" format="reference|string|color|dimension|boolean|integer'
                '|float|fraction" />\n' % name)
    f.write("</resources>\n")
