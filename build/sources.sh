#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Mirrors the sources that are built into
#   target/src/java   from src/main/java (.java and .kt)
#   target/src/stubs  from stubs/ (the stand-ins for outside code)
# less every path named in build/left-out.txt (kept out for good, with the reason). javac and kotlinc
# both compile the mirror.
set -euo pipefail
BASE=${1:?project basedir}
OUT="$BASE/target/src"
rm -rf "$OUT"; mkdir -p "$OUT/java" "$OUT/stubs"
cp -a "$BASE/src/main/java/." "$OUT/java/"
[ -d "$BASE/stubs" ] && cp -a "$BASE/stubs/." "$OUT/stubs/"
n=0
while read -r path _; do
  case "$path" in ''|'#'*) continue ;; esac
  rm -rf "${OUT:?}/java/$path"; n=$((n + 1))
done < "$BASE/build/left-out.txt"
echo "sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) files to compile, $n paths kept out"
