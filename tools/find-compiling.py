#!/usr/bin/env python3
"""Finds which files of src/main/java compile and rewrites tools/excluded.txt and the README's left-out
list. Run after `mvn generate-sources` (it needs target/classes and R): javac on every Java file, the
files with errors left out, again until none fail. Kotlin files stay out until listed in tools/kotlin-in.txt.
`--check PREFIX...` writes nothing: it prints the first round's errors of the files under each PREFIX."""
import subprocess, os, re, sys, tempfile
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
check = sys.argv[2:] if sys.argv[1:2] == ['--check'] else None
WORK = tempfile.mkdtemp(prefix='javac-') if check is not None else 'target' 
SRC = ROOT + '/src/main/java'
os.chdir(ROOT)
if not os.path.exists('target/classpath.txt'):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                    '-Dmdep.outputFile=target/classpath.txt'], check=True)
cp = open('target/classpath.txt').read().strip() + ':target/classes'
walk = lambda top, ext: sorted(os.path.relpath(os.path.join(d, f), top) for d, _, fs in os.walk(top) for f in fs if f.endswith(ext))
R = ['target/generated-sources/r/' + f for f in walk('target/generated-sources/r', '.java')]
java, kotlin = walk(SRC, '.java'), walk(SRC, '.kt')
kotlin_in = set(l.strip() for l in open('tools/kotlin-in.txt')) if os.path.exists('tools/kotlin-in.txt') else set()
why, round_ = {}, 0
while True:
    files = [f for f in java if f not in why]
    open(WORK + '/javac-args', 'w').write('\n'.join([SRC + '/' + f for f in files] + R))
    p = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '-d', WORK + '/javac-check',
                        '-cp', cp, '-encoding', 'UTF-8', '@' + WORK + '/javac-args'], capture_output=True, text=True)
    bad = {os.path.relpath(m.group(1), SRC) for m in re.finditer(r'^(\S+?\.java):\d+: error', p.stderr, re.M)
           if os.path.abspath(m.group(1)).startswith(SRC + '/')}
    if check is not None and round_ == 0:
        blocks = re.split(r'\n(?=\S+?\.java:\d+: error)', p.stderr)
        print('\n'.join(b for b in blocks if any(os.path.relpath(b.split(':')[0], SRC).startswith(c) for c in check)))
    if not bad:
        if p.returncode: sys.exit(p.stderr[-5000:])
        break
    for f in bad: why[f] = 'missing types or members' if round_ == 0 else 'uses left-out files'
    round_ += 1
for f in kotlin:
    if f not in kotlin_in: why[f] = 'Kotlin, uses missing types or left-out files'
if check is not None:
    print(f'{sum(1 for f in java if f not in why)} of {len(java)} Java files compile')
    for c in check: print(c, ':', sum(1 for f in java if f.startswith(c) and f not in why), 'of', sum(1 for f in java if f.startswith(c)), 'compile')
    sys.exit(0)
# a folder whose files are all left out is named once
allfiles = java + kotlin
def group(prefix):
    inside = [f for f in allfiles if f.startswith(prefix)]
    return inside and all(f in why for f in inside)
lines, done = [], set()
for f in sorted(why):
    parts = f.split('/')
    top = None
    for i in range(1, len(parts)):
        pre = '/'.join(parts[:i]) + '/'
        if group(pre): top = pre; break
    if top:
        if top not in done:
            done.add(top)
            reasons = sorted({why[g] for g in allfiles if g.startswith(top)})
            lines.append((top, '; '.join(reasons)))
    else:
        lines.append((f, why[f]))
with open('tools/excluded.txt', 'w') as out:
    out.write('# Files and folders of src/main/java that don\'t compile yet, left out of the build (made by tools/find-compiling.py).\n')
    out.write(''.join(p + '\n' for p, _ in lines))
readme = open('README.md').read()
start, end = '<!-- left-out:start -->', '<!-- left-out:end -->'
table = '\n'.join(f'- `{p}`: {w}' for p, w in lines)
readme = readme[:readme.index(start) + len(start)] + '\n' + table + '\n' + readme[readme.index(end):]
open('README.md', 'w').write(readme)
print(f'{len(java) + len(kotlin) - len(why)} of {len(allfiles)} files compile; {len(lines)} entries left out')
