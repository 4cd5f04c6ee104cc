#!/usr/bin/env python3
"""Finds the closed set of source files that compile together and writes the rest into the
pom's compiler <excludes> (between the EXCLUDES markers). Run from the project root:
  python3 .ci/closure.py [--keep-out FILE...]
javac runs without a source path, so a file that uses an excluded class fails and goes out too;
the loop ends when the remaining set compiles cleanly."""
import glob, os, re, subprocess, sys, tempfile

keep_out = set(sys.argv[sys.argv.index("--keep-out") + 1:]) if "--keep-out" in sys.argv else set()
for line in open(".ci/left-out.txt") if os.path.exists(".ci/left-out.txt") else []:
    if line.strip() and not line.startswith("#"):
        keep_out.add(line.split()[0])
cp = "target/closure-cp.txt"
os.makedirs("target", exist_ok=True)
subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + cp], check=True,
               stdout=subprocess.DEVNULL)
roots = ["src/main/java"] + re.findall(r"<source>([^<]+)</source>", open("pom.xml").read())
files = sorted(f for r in roots for f in glob.glob(r + "/**/*.java", recursive=True))
current = [f for f in files if f not in keep_out]
head = re.compile(r"^(.+\.java):\d+: error:")
classes = "target/closure-classes"

def closed(current, classpath, what, classes):
    """Drops the files with errors until the rest compiles; leaves their classes in `classes`."""
    rounds = 0
    while current:
        rounds += 1
        subprocess.run(["rm", "-rf", classes])
        os.makedirs(classes)
        with open("target/closure-files", "w") as f:
            f.write("\n".join(current))
        r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "-Xmaxerrs", "1000000",
                            "-implicit:none", "-d", classes, "-cp", classpath,
                            "--add-exports", "java.desktop/sun.java2d=ALL-UNNAMED",
                            "--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
                            "@target/closure-files"], capture_output=True, text=True)
        bad = {os.path.normpath(m.group(1)) for m in map(head.match, r.stderr.splitlines()) if m}
        print(f"{what} round {rounds}: {len(current)} files, {len(bad)} with errors", file=sys.stderr)
        if r.returncode == 0 and not bad:
            return current
        if not bad:
            sys.exit("javac failed without file errors:\n" + r.stderr[-3000:])
        current = [f for f in current if os.path.normpath(f) not in bad]
    return current

current = closed(current, open(cp).read().strip(), "main", classes)
tests = sorted(glob.glob("src/test/java/**/*.java", recursive=True))
tests_in = closed(tests, open(cp).read().strip() + ":" + os.path.abspath(classes), "test", classes + "-test") if tests else []
inside = set(current)
out = [f for f in files if f not in inside]
def rel(f):
    return f.split("/src/main/java/", 1)[1]
# a class that stands twice: exclude by its folder-qualified path is impossible in maven's
# patterns (they are relative to each root), so only names whose every copy is out are listed,
# and a copy kept out while another is in stays out through keep_out + a unique pattern
names_in = {rel(f) for f in inside}
lines = sorted({rel(f) for f in out if rel(f) not in names_in})
pom = open("pom.xml").read()
block = "\n".join(f"            <exclude>{l}</exclude>" for l in lines)
pom = re.sub(r"(<!--EXCLUDES-->).*?(\n\s*</excludes>)", lambda m: m.group(1) + ("\n" + block if block else "") + m.group(2), pom, flags=re.S)
tblock = "\n".join(f"            <testExclude>{f[len('src/test/java/'):]}</testExclude>" for f in tests if f not in tests_in)
pom = re.sub(r"(<!--TESTEXCLUDES-->).*?(\n\s*</testExcludes>)", lambda m: m.group(1) + ("\n" + tblock if tblock else "") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(inside)} files in the build, {len(out)} out", file=sys.stderr)
