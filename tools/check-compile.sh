#!/usr/bin/env bash
# Developer aid: compiles src/main/java + stubs/java with javac into a scratch folder, against the
# library class path of the last Maven run and an R made from every resource name the code or res/ uses.
# Safe to run beside other work (writes only to the folder given). Usage: tools/check-compile.sh [outdir]
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-$(mktemp -d)}; mkdir -p "$out/r/com/garsanor/dropp" "$out/classes"
python3 - "$out/r/com/garsanor/dropp/R.java" <<'PY'
import re, sys, os, glob
names = {}
for line in open('/work/shared/ref/r_refs.txt'):
    m = re.match(r'R\.(\w+)\.(\w+)', line.strip())
    if m: names.setdefault(m.group(1), set()).add(m.group(2))
for f in glob.glob('src/main/res/*/*'):
    d = os.path.basename(os.path.dirname(f)).split('-')[0]; n = os.path.basename(f).split('.')[0]
    if d in ('layout', 'drawable', 'menu', 'anim', 'mipmap', 'raw', 'xml'): names.setdefault(d, set()).add(n)
    txt = open(f, errors='ignore').read()
    for i in re.findall(r'@\+id/(\w+)', txt): names.setdefault('id', set()).add(i)
    if d == 'values':
        for t, n2 in re.findall(r'<(color|string|string-array|dimen|style)\s+name="([\w.]+)"', txt):
            names.setdefault({'string-array': 'array'}.get(t, t), set()).add(n2.replace('.', '_'))
i = 0x7f000001
with open(sys.argv[1], 'w') as o:
    o.write('package com.garsanor.dropp;\npublic final class R {\n')
    for t, ns in sorted(names.items()):
        o.write(' public static final class %s {\n' % t)
        for n in sorted(ns): o.write('  public static final int %s = %d;\n' % (n, i)); i += 1
        o.write(' }\n')
    o.write('}\n')
PY
cp=$(cat target/classpath.txt):target/aar-classes
find src/main/java stubs/java -name '*.java' 2>/dev/null > "$out/sources.txt"
echo "$out/r/com/garsanor/dropp/R.java" >> "$out/sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -Xmaxerrs 5000 -proc:none -d "$out/classes" -cp "$cp" @"$out/sources.txt" 2>&1 | grep -v '^Note:'
