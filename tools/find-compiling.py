#!/usr/bin/env python3
"""Finds which files of src/main/java compile and rewrites tools/excluded.txt and the README's left-out
list. Run after `mvn generate-sources` (it needs target/classes and R): javac on every Java file, the
files with errors left out, and kotlinc (from Maven's kotlin-compiler) on the Kotlin files with those Java
files, again until none fail.
`--check PREFIX...` writes nothing: it prints the first round's errors of the files under each PREFIX."""
import subprocess, os, re, sys, tempfile, glob, shutil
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
R = ['target/generated-sources/r/' + f for f in walk('target/generated-sources/r', '.java')] + \
    ['stubs/java/' + f for f in walk('stubs/java', '.java')]
java, kotlin = walk(SRC, '.java'), walk(SRC, '.kt')
M2 = os.path.expanduser('~/.m2/repository/org/jetbrains/')
kotlinc = ':'.join(sorted(glob.glob(M2 + 'kotlin/kotlin-compiler/2.1.21/*.jar')) + [
    M2 + 'kotlin/kotlin-stdlib/2.1.21/kotlin-stdlib-2.1.21.jar', M2 + 'kotlin/kotlin-script-runtime/2.1.21/kotlin-script-runtime-2.1.21.jar',
    M2 + 'annotations/13.0/annotations-13.0.jar'] + glob.glob(M2 + 'kotlin/kotlin-reflect/*/*.jar')[:1] +
    glob.glob(M2 + 'intellij/deps/trove4j/*/*.jar')[:1] + glob.glob(M2 + 'kotlinx/kotlinx-coroutines-core-jvm/*/*.jar')[:1])
LOMBOK = os.path.expanduser('~/.m2/repository/org/projectlombok/lombok/1.18.30/lombok-1.18.30.jar')
why, round_, kotlin_ok, p, printed = {}, 0, False, None, False
while True:
    files = [f for f in java if f not in why and os.path.exists(SRC + '/' + f)]
    kfiles = [f for f in kotlin if f not in why and os.path.exists(SRC + '/' + f)]
    bad = set()
    if kfiles and not kotlin_ok:
        shutil.rmtree(WORK + '/kotlin-check', ignore_errors=True)
        k = subprocess.run(['java', '-cp', kotlinc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect', '-Xnullability-annotations=@android.annotation:warn', '-Xnullability-annotations=@androidx.annotation:warn',
                            '-jvm-target', '17', '-d', WORK + '/kotlin-check', '-cp', cp] + [SRC + '/' + f for f in kfiles + files] + R,
                           capture_output=True, text=True)
        bad = {os.path.relpath(m.group(1), SRC) for m in re.finditer(r'^(\S+?\.kt):\d+:\d+: error', k.stdout + k.stderr, re.M)}
        open(WORK + '/kotlin-errors-%d.txt' % round_, 'w').write(k.stdout + k.stderr)
        if check is not None and round_ == 0:
            print('\n'.join(l for l in (k.stdout + k.stderr).splitlines() if l.split(':')[0] and any(os.path.relpath(l.split(':')[0], SRC).startswith(c) for c in check)))
        if k.returncode and not bad: sys.exit((k.stdout + k.stderr)[-5000:])
        kotlin_ok = not bad
    if not bad:
        open(WORK + '/javac-args', 'w').write('\n'.join([SRC + '/' + f for f in files] + R))
        p = subprocess.run(['javac', '-processorpath', LOMBOK, '-nowarn', '-Xmaxerrs', '1000000', '-d', WORK + '/javac-check',
                            '-cp', cp + ':' + WORK + '/kotlin-check', '-encoding', 'UTF-8', '@' + WORK + '/javac-args'], capture_output=True, text=True)
        open(WORK + '/javac-errors-%d.txt' % round_, 'w').write(p.stderr)
        bad = {os.path.relpath(m.group(1), SRC) for m in re.finditer(r'^(\S+?\.java):\d+: error', p.stderr, re.M)
               if os.path.abspath(m.group(1)).startswith(SRC + '/')}
        # kotlinc again only when a Kotlin file still in names a Java file just left out
        names = {os.path.basename(f)[:-5].split('$')[0] for f in bad}
        if any(re.search(r'\b(' + '|'.join(map(re.escape, names)) + r')\b', open(SRC + '/' + k).read())
               for k in kfiles if k not in bad) if names else False:
            kotlin_ok = False
    if check is not None and p is not None and not printed:
        printed = True
        blocks = re.split(r'\n(?=\S+?\.java:\d+: error)', p.stderr)
        print('\n'.join(b for b in blocks if b.split(':')[0] and any(os.path.relpath(b.split(':')[0], SRC).startswith(c) for c in check)))
    if not bad:
        if p.returncode: sys.exit(p.stderr[-5000:])
        break
    for f in bad: why[f] = 'missing types or members' if round_ < 2 else 'uses left-out files'
    round_ += 1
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
table = '\n'.join(f'- `{p}`: {w}' for p, w in lines) or '- nothing: every file of src/main/java compiles'
readme = readme[:readme.index(start) + len(start)] + '\n' + table + '\n' + readme[readme.index(end):]
open('README.md', 'w').write(readme)
print(f'{len(java) + len(kotlin) - len(why)} of {len(allfiles)} files compile; {len(lines)} entries left out')
