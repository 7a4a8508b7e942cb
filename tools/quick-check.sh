#!/usr/bin/env bash
# Quick check (run after `mvn generate-sources` and tools/find-compiling.py once): compiles the Java files under each given path of src/main/java (with the rest reachable through
# -sourcepath) and prints the errors in those files only. Usage: bash tools/quick-check.sh app/storage/ [more...]
cd "$(dirname "$0")/.."
files=(); pat=()
for p in "$@"; do
  while IFS= read -r f; do files+=("$f"); done < <(find "src/main/java/$p" -name '*.java' 2>/dev/null)
  pat+=("src/main/java/$p")
done
[ ${#files[@]} -eq 0 ] && { echo "no Java files under $*"; exit 1; }
out=$(mktemp -d)
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out" -cp "$(cat target/classpath.txt):target/classes" \
  -sourcepath src/main/java:stubs/java:target/generated-sources/r -implicit:none "${files[@]}" 2>&1 |
  python3 -c '
import sys,re
pats=sys.argv[1:]
blocks=re.split(r"\n(?=\S+?\.java:\d+: error)", sys.stdin.read())
mine=[b for b in blocks if any(b.startswith(p) for p in pats) and ": error" in b.split("\n")[0]]
print("\n".join(mine)); print(len(mine), "errors in", " ".join(pats))' "${pat[@]}"
rm -rf "$out"
