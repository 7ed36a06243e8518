// Run by gmavenplus in generate-sources (after Maven resolved the test class path).
// 1. unpack each resolved AAR under target/aar/, then make Maven see the AAR's classes.jar
//    as that artifact's file, with a handler that puts it on the class paths (scopes kept);
// 2. run Debian's aapt over src/main/res + the AARs' res: R.java for the app and for every
//    library package, plus target/app-res.apk for Robolectric;
// 3. write com/android/tools/test_config.properties for Robolectric.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true
onClassPath.language = 'java'

// aapt v1 (Android 10) links against the API 29 framework: drop API 30+ framework attributes it cannot
// resolve (androidx.core's android:lStar), and rewrite the aapt2-only <id name=".."/> shorthand.
def newerAttrs = ['lStar']
def sanitize = { File res ->
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8')
        def t2 = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        newerAttrs.each { n ->
            t2 = t2.replaceAll(/\s*<attr name="android:${n}"\s*\/>/, '')
                   .replaceAll(/\s+android:${n}="[^"]*"/, '')
                   .replaceAll(/\s*<item name="android:${n}">[^<]*<\/item>/, '')
        }
        if (t2 != t) f.write(t2, 'UTF-8')
    }
}

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> zf.getInputStream(e).withCloseable { is -> os << is } }
        }
    }
}

def resDirs = []
def packages = new LinkedHashSet<String>()
def extraJars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir()
        unzip(a.file, dir)
        if (new File(dir, 'res').isDirectory()) sanitize(new File(dir, 'res'))
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = onClassPath
    }
    def libs = new File(dir, 'libs')
    if (libs.isDirectory()) libs.eachFileMatch(groovy.io.FileType.FILES, ~/.*\.jar/) { j ->   // e.g. emoji2's repackaged.jar
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, onClassPath)
        x.file = j
        extraJars << x
    }
    if (a.scope in ['compile', 'runtime']) {
        def res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) resDirs << res
        def rtxt = new File(dir, 'R.txt')
        if (rtxt.exists() && rtxt.length() > 0) {
            def m = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
            if (m.find()) packages << m.group(1)
        }
    }
}
// Maven re-filters project.artifacts per mojo from the resolved set, so extra entries go into that set
if (extraJars) project.setResolvedArtifacts(new LinkedHashSet(project.artifacts + extraJars))

def basedir = project.basedir
def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
def gen = new File(target, 'generated-sources/aapt')
def apk = new File(target, 'app-res.apk')
gen.deleteDir(); gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', apk.path]
def appRes = new File(basedir, 'src/main/res')
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(basedir, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
log.debug("aapt command: ${cmd.join(' ')}")
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    throw new IllegalStateException("aapt failed (${proc.exitValue()}):\n${err}\n${out}")
}
if (err.length() > 0) log.debug(err.toString())

// Sources: src/main/java and stubs/, less the pom's source.excludes, mirrored into target/sources for kotlinc
// and javac (kotlin-maven-plugin has no excludes of its own).
def sources = new File(target, 'sources')
sources.deleteDir()
def excludes = (project.properties['source.excludes'] ?: '').split(/\s+/).findAll { it }
    .collect { java.nio.file.FileSystems.default.getPathMatcher("glob:$it") }
['src/main/java', 'stubs'].each { root ->
    def dir = new File(basedir, root)
    if (dir.isDirectory()) dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = basedir.toPath().relativize(f.toPath())
        if (excludes.any { it.matches(rel) }) return
        def copy = new File(sources, dir.toPath().relativize(f.toPath()).toString())
        copy.parentFile.mkdirs()
        copy.bytes = f.bytes
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(sources.path)
project.addCompileSourceRoot(gen.path)

def appPackage = (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = appPackage
cfg.withWriter { props.store(it, 'written by tools/android.groovy') }
log.info("android.groovy: ${project.artifacts.count { it.type == 'aar' }} AARs, ${resDirs.size()} res dirs, R for ${packages.size() + 1} packages")
